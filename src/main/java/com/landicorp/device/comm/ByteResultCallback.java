/*
 * Callback interface that hands back a byte-array result through onResult, with the inherited
 * error method.
 */
package com.landicorp.device.comm;

public abstract interface ByteResultCallback extends ErrorCallback
{
  public abstract void onResult(byte[] paramArrayOfByte);
}
