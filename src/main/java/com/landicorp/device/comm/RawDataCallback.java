/*
 * Callback delivering raw bytes through onRawData, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface RawDataCallback extends ErrorCallback {
  void onRawData(byte[] data);
}
