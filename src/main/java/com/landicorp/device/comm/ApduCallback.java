/*
 * Callback delivering APDU bytes through onApdu, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface ApduCallback extends ErrorCallback {
  void onApdu(byte[] data);
}
