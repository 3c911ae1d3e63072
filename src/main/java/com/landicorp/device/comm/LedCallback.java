/*
 * Callback with a no-argument onLed event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface LedCallback extends ErrorCallback {
  void onLed();
}
