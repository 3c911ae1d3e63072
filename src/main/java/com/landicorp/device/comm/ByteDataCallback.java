/*
 * Callback interface that receives a byte array through onData, with error reporting inherited
 * from ErrorCallback.
 */
package com.landicorp.device.comm;

public abstract interface ByteDataCallback extends ErrorCallback
{
  public abstract void onData(byte[] paramArrayOfByte);
}
