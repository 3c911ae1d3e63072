/*
 * Callback delivering response bytes through onResponseBytes, with failures reported through
 * onError.
 */
package com.landicorp.device.comm;

 public interface ResponseBytesCallback extends ErrorCallback {
  void onResponseBytes(byte[] data);
}
