/*
 * Runnable that reports a failed open as error 17 to connectionCallback, then cancels the connect
 * timer so a timeout that has not yet fired is not reported.
 */
package com.landicorp.device.comm;

import java.util.Timer;

class OpenFailedCancelTask
  implements Runnable
{
  final CommandHandler owner;
  private final Timer timer;

  OpenFailedCancelTask(CommandHandler paramCommandHandler, Timer paramTimer)
  {
    this.owner = paramCommandHandler;
    this.timer = paramTimer;
  }

  public void run()
  {
    this.owner.owner.connectionCallback.onError(17, "打开设备失败");
    this.timer.cancel();
  }
}
