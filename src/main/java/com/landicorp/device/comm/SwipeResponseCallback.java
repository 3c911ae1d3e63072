/*
 * Callback delivering an OnlineResult through onSwipeResponse, with failures reported through
 * onError.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.OnlineResult;

 public interface SwipeResponseCallback extends ErrorCallback {
  void onSwipeResponse(OnlineResult result);
}
