/*
 * Callback with a no-argument onCancelAll event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface CancelAllCallback extends ErrorCallback {
  void onCancelAll();
}
