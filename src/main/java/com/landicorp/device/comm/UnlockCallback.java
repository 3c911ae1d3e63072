/*
 * Callback with a no-argument onUnlock event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface UnlockCallback extends ErrorCallback {
  void onUnlock();
}
