/*
 * Callback with a no-argument onTimeout event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface TimeoutCallback extends ErrorCallback {
  void onTimeout();
}
