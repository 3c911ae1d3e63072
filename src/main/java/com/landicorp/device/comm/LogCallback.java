/*
 * Callback with a no-argument onLog event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface LogCallback extends ErrorCallback {

  void onLog();
}
