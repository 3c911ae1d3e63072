/*
 * Callback delivering input bytes through onInput, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface InputCallback extends ErrorCallback {
  void onInput(byte[] data);
}
