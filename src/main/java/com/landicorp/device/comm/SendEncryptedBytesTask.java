/*
 * Runnable that delivers captured bytes to onDataWithTime together with
 * DeviceCommunicator.nextSendTime, which is read when the task runs rather than when it is
 * created.
 */
package com.landicorp.device.comm;

class SendEncryptedBytesTask
  implements Runnable
{
  final DeviceEventRelay owner;
  private final byte[] data;

  SendEncryptedBytesTask(DeviceEventRelay paramDeviceEventRelay, byte[] paramArrayOfByte)
  {
    this.owner = paramDeviceEventRelay;
    this.data = paramArrayOfByte;
  }

  public void run()
  {
    this.owner.owner.onDataWithTime(this.data, DeviceCommunicator.nextSendTime(this.owner.owner));
  }
}
