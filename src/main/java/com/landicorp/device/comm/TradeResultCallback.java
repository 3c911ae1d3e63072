/*
 * Callback delivering DeviceCapabilities as a trade result, with failures reported through
 * onError.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.DeviceCapabilities;

 public interface TradeResultCallback extends ErrorCallback {
  void onTradeResult(DeviceCapabilities deviceCapabilities);
}
