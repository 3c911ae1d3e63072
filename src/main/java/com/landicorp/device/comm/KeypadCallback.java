/*
 * Callback with a no-argument onKeypad event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface KeypadCallback extends ErrorCallback {
  void onKeypad();
}
