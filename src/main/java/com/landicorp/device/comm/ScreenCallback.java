/*
 * Callback with a no-argument onScreen event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface ScreenCallback extends ErrorCallback {
  void onScreen();
}
