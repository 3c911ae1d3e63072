/*
 * Callback with a no-argument onConnected event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface ConnectCallback extends ErrorCallback {
  void onConnected();
}
