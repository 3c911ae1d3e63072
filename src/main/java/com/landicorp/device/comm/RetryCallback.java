/*
 * Callback with a no-argument onRetry event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface RetryCallback extends ErrorCallback {
  void onRetry();
}
