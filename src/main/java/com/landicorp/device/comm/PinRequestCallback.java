/*
 * Callback with a no-argument onPinRequest event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface PinRequestCallback extends ErrorCallback {
  void onPinRequest();
}
