/*
 * Callback with a no-argument onStopped event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface StopCallback extends ErrorCallback {
  void onStopped();
}
