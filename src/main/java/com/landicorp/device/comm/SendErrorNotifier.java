/*
 * Runnable that reports a send failure as status 18, with the ErrorMessages text for that code and
 * the nextSendTime value taken at run time.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.ErrorMessages;

class SendErrorNotifier
  implements Runnable
{
  final CommandHandler owner;

  SendErrorNotifier(CommandHandler paramCommandHandler)
  {
    this.owner = paramCommandHandler;
  }

  public void run()
  {
    this.owner.owner.onStatus(18, ErrorMessages.getErrorMessage(18), DeviceCommunicator.nextSendTime(this.owner.owner));
  }
}
