/*
 * Runnable that passes a captured status code and text to the owner's onStatus, with the
 * nextSendTime value taken when it runs rather than when it is constructed.
 */
package com.landicorp.device.comm;

class SendTextCommandTask
  implements Runnable
{
  final DeviceEventRelay owner;
  private final int code;
  private final String text;

  SendTextCommandTask(DeviceEventRelay paramDeviceEventRelay, int paramInt, String paramString)
  {
    this.owner = paramDeviceEventRelay;
    this.code = paramInt;
    this.text = paramString;
  }

  public void run()
  {
    this.owner.owner.onStatus(this.code, this.text, DeviceCommunicator.nextSendTime(this.owner.owner));
  }
}
