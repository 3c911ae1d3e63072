/*
 * Runnable that reports a connect timeout as error 3, then clears connectionCallback so that the
 * handler's null checks post nothing for a later connect result.
 */
package com.landicorp.device.comm;

class OpenTimeoutNotifier
  implements Runnable
{
  final OpenTimeoutTimerTask owner;

  OpenTimeoutNotifier(OpenTimeoutTimerTask paramOpenTimeoutTimerTask)
  {
    this.owner = paramOpenTimeoutTimerTask;
  }

  public void run()
  {
    this.owner.owner.owner.connectionCallback.onError(3, "打开设备超时");
    this.owner.owner.owner.connectionCallback = null;
  }
}
