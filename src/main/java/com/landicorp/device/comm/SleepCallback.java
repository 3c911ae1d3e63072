/*
 * Callback with a no-argument onSleep event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface SleepCallback extends ErrorCallback {
  void onSleep();
}
