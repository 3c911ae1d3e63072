/*
 * Callback with a no-argument onDisconnected event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface DisconnectCallback extends ErrorCallback {
  void onDisconnected();
}
