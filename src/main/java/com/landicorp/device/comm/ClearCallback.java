/*
 * Callback with a no-argument onClear event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface ClearCallback extends ErrorCallback {
  void onClear();
}
