/*
 * Callback with a no-argument onPowerReset event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface PowerResetCallback extends ErrorCallback {
  void onPowerReset();
}
