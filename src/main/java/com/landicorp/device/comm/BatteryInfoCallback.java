/*
 * Callback delivering battery information as an AidSelection object, with failures through
 * onError.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.AidSelection;

 public interface BatteryInfoCallback extends ErrorCallback {
  void onBatteryInfo(AidSelection aidSelection);
}
