/*
 * Runnable that signals a successful open through the communicator's
 * connectionCallback.onConnection.
 */
package com.landicorp.device.comm;

class OpenSuccessNotifier
  implements Runnable
{
  final CommandHandler owner;

  OpenSuccessNotifier(CommandHandler paramCommandHandler)
  {
    this.owner = paramCommandHandler;
  }

  public void run()
  {
    this.owner.owner.connectionCallback.onConnection();
  }
}
