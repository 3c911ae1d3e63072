/*
 * Callback delivering key bytes through onKeyData, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface KeyDataCallback extends ErrorCallback {
  void onKeyData(byte[] bytes);
}
