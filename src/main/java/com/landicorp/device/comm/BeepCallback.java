/*
 * Callback with a no-argument onBeep event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface BeepCallback extends ErrorCallback {
  void onBeep();
}
