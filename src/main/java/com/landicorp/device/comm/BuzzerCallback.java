/*
 * Callback with a no-argument onBuzzer event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface BuzzerCallback extends ErrorCallback {
  void onBuzzer();
}
