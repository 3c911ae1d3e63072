/*
 * Runnable that signals onConnection to connectionCallback, then cancels the connect timer so a
 * timeout that has not yet fired is not reported afterwards.
 */
package com.landicorp.device.comm;

import java.util.Timer;

class OpenSuccessCancelTask
  implements Runnable
{
  final CommandHandler owner;
  private final Timer timer;

  OpenSuccessCancelTask(CommandHandler paramCommandHandler, Timer paramTimer)
  {
    this.owner = paramCommandHandler;
    this.timer = paramTimer;
  }

  public void run()
  {
    this.owner.owner.connectionCallback.onConnection();
    this.timer.cancel();
  }
}
