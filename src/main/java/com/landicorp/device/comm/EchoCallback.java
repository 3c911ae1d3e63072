/*
 * Callback delivering echoed bytes through onEcho, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface EchoCallback extends ErrorCallback {
  void onEcho(byte[] data);
}
