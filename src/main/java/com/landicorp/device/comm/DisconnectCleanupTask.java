/*
 * Runnable posted after a disconnect that invokes the communicator's closeCallback.onClose.
 */
package com.landicorp.device.comm;

class DisconnectCleanupTask
  implements Runnable
{
  final CommandHandler owner;

  DisconnectCleanupTask(CommandHandler paramCommandHandler)
  {
    this.owner = paramCommandHandler;
  }

  public void run()
  {
    this.owner.owner.closeCallback.onClose();
  }
}
