/*
 * Callback delivering card number, expiry date and cardholder name strings, with failures through
 * onError.
 */
package com.landicorp.device.comm;

 public interface TrackDataCallback extends ErrorCallback {
  void onTrackData(String cardNo, String expDate, String cardName);
}
