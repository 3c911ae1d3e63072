/*
 * Callback interface signalled by onComplete with no result, plus the inherited error method.
 */
package com.landicorp.device.comm;

public abstract interface CompleteCallback extends ErrorCallback
{
  public abstract void onComplete();
}
