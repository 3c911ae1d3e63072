/*
 * Callback delivering a CardResult through onPinResponse, with failures reported through onError.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.CardResult;

 public interface PinResponseCallback extends ErrorCallback {
  void onPinResponse(CardResult result);
}
