/*
 * Callback delivering a boolean state change, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface StateCallback extends ErrorCallback {
  void onStateChanged(boolean state);
}
