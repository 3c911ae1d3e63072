/*
 * Runnable that calls dequeue on the relay's owner, printing and swallowing any exception so that
 * nothing propagates out of run to the executing thread.
 */
package com.landicorp.device.comm;

class ConnectTask
  implements Runnable
{
  final DeviceEventRelay owner;

  ConnectTask(DeviceEventRelay paramDeviceEventRelay)
  {
    this.owner = paramDeviceEventRelay;
  }

  public void run()
  {
    try
    {
      this.owner.owner.dequeue();
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
