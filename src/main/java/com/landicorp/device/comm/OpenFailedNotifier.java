/*
 * Runnable that reports a failed open as error 17 through the communicator's connectionCallback.
 */
package com.landicorp.device.comm;

class OpenFailedNotifier
  implements Runnable
{
  final CommandHandler owner;

  OpenFailedNotifier(CommandHandler paramCommandHandler)
  {
    this.owner = paramCommandHandler;
  }

  public void run()
  {
    this.owner.owner.connectionCallback.onError(17, "打开设备失败");
  }
}
