/*
 * Callback with a no-argument onCheck event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface CheckCallback extends ErrorCallback {
  void onCheck();
}
