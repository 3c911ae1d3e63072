/*
 * Callback with a no-argument onCancel event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface CancelCallback extends ErrorCallback {
  void onCancel();
}
