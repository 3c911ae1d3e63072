/*
 * Callback with a no-argument onReady event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface ReadyCallback extends ErrorCallback {
  void onReady();
}
