/*
 * Callback delivering output bytes through onOutput, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface OutputCallback extends ErrorCallback {
  void onOutput(byte[] data);
}
