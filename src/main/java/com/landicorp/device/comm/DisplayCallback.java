/*
 * Callback with a no-argument onDisplay event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface DisplayCallback extends ErrorCallback {
  void onDisplay();
}
