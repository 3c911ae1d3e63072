/*
 * Callback with a no-argument onReset event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface ResetCallback extends ErrorCallback {
  void onReset();
}
