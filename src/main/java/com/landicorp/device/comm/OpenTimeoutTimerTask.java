/*
 * Timer task, run once after the connect delay, that posts the timeout report to the main handler
 * if connectionCallback is still set, then cancels its own Timer.
 */
package com.landicorp.device.comm;

import java.util.Timer;
import java.util.TimerTask;

class OpenTimeoutTimerTask extends TimerTask
{
  final CommandHandler owner;
  private final Timer timer;

  OpenTimeoutTimerTask(CommandHandler paramCommandHandler, Timer paramTimer)
  {
    this.owner = paramCommandHandler;
    this.timer = paramTimer;
  }

  public void run()
  {
    if (this.owner.owner.connectionCallback != null)
      this.owner.owner.mainHandler.post(new OpenTimeoutNotifier(this));
    this.timer.cancel();
  }
}
