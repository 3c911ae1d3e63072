/*
 * Callback with a no-argument onStarted event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface StartCallback extends ErrorCallback {
  void onStarted();
}
