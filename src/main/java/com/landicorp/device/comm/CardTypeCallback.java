/*
 * Callback delivering which CardReadType was read, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface CardTypeCallback extends ErrorCallback {
  void onCardType(CardReadType cardType);
}
