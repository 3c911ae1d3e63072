/*
 * Runnable that notifies statusListener.onStatus after a close and then calls clearPending on the
 * communicator, in that order.
 */
package com.landicorp.device.comm;

class ReadCompleteNotifier
  implements Runnable
{
  final CommandHandler owner;

  ReadCompleteNotifier(CommandHandler paramCommandHandler)
  {
    this.owner = paramCommandHandler;
  }

  public void run()
  {
    this.owner.owner.statusListener.onStatus();
    this.owner.owner.clearPending();
  }
}
