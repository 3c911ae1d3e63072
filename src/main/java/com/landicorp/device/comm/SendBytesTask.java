/*
 * Runnable that delivers a captured byte array to the relay owner's onData when it runs.
 */
package com.landicorp.device.comm;

class SendBytesTask
  implements Runnable
{
  final DeviceEventRelay owner;
  private final byte[] data;

  SendBytesTask(DeviceEventRelay paramDeviceEventRelay, byte[] paramArrayOfByte)
  {
    this.owner = paramDeviceEventRelay;
    this.data = paramArrayOfByte;
  }

  public void run()
  {
    this.owner.owner.onData(this.data);
  }
}
