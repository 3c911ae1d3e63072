/*
 * Callback with a no-argument onPowerOff event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface PowerOffCallback extends ErrorCallback {
  void onPowerOff();
}
