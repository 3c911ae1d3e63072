/*
 * Runnable that calls onCloseSession on the relay's owner when it is executed.
 */
package com.landicorp.device.comm;

class ReleaseTask
  implements Runnable
{
  final DeviceEventRelay owner;

  ReleaseTask(DeviceEventRelay paramDeviceEventRelay)
  {
    this.owner = paramDeviceEventRelay;
  }

  public void run()
  {
    this.owner.owner.onCloseSession();
  }
}
