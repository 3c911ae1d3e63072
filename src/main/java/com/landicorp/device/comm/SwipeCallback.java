/*
 * Callback with a no-argument onSwipe event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface SwipeCallback extends ErrorCallback {
  void onSwipe();
}
