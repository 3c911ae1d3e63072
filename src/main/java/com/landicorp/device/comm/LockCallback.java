/*
 * Callback with a no-argument onLock event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface LockCallback extends ErrorCallback {
  void onLock();
}
