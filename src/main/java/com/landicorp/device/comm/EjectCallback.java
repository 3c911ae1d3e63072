/*
 * Callback with a no-argument onEject event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface EjectCallback extends ErrorCallback {
  void onEject();
}
