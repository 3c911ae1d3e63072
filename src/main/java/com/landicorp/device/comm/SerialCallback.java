/*
 * Callback delivering a serial string through onSerial, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface SerialCallback extends ErrorCallback {
  void onSerial(String serial);
}
