/*
 * Callback with a no-argument onFlush event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface FlushCallback extends ErrorCallback {
  void onFlush();
}
