/*
 * Callback with a no-argument onAbort event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface AbortCallback extends ErrorCallback {
  void onAbort();
}
