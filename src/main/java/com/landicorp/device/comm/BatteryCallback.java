/*
 * Callback delivering a BatteryLevel enum value, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface BatteryCallback extends ErrorCallback {
  /**
   * @param batteryLevel Enum
   */
  void onBatteryLevel(BatteryLevel batteryLevel);
}
