/*
 * Callback delivering three card track strings, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface CardInfoCallback extends ErrorCallback {
  void onCardInfo(String track1, String track2, String track3);
}
