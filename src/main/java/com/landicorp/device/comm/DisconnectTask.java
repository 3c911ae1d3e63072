/*
 * Runnable that calls onOpen on the relay's owner when it runs.
 */
package com.landicorp.device.comm;

class DisconnectTask
  implements Runnable
{
  final DeviceEventRelay owner;

  DisconnectTask(DeviceEventRelay paramDeviceEventRelay)
  {
    this.owner = paramDeviceEventRelay;
  }

  public void run()
  {
    this.owner.owner.onOpen();
  }
}
