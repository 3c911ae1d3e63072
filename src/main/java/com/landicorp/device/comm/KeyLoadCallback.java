/*
 * Callback with a no-argument onKeyLoaded event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface KeyLoadCallback extends ErrorCallback {
  void onKeyLoaded();
}
