/*
 * Six battery states, declared in order from a bad battery up to a full one.
 */
package com.landicorp.device.comm;

 public enum BatteryLevel {
  BAD_BATTERY,
  NEED_CHARGE,
  LOW_BATTERY,
  NORMAL_BATTERY,
  HIGH_BATTERY,
  FULL_BATTERY
}
