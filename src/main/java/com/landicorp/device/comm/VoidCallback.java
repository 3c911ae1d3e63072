/*
 * Callback interface signalled by onDone with no result, plus the inherited error method.
 */
package com.landicorp.device.comm;

public abstract interface VoidCallback extends ErrorCallback
{
  public abstract void onDone();
}
