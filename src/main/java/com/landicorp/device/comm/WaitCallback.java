/*
 * Callback with a no-argument onWait event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface WaitCallback extends ErrorCallback {
  void onWait();
}
