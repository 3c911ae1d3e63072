/*
 * Callback with a no-argument onClose event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface CloseCallback extends ErrorCallback {
  void onClose();
}
