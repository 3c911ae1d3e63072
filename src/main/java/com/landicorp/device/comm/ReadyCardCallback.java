/*
 * Callback with a no-argument onCardReady event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface ReadyCardCallback extends ErrorCallback {
  void onCardReady();
}
