/*
 * Callback delivering battery status as an AidSelection object, with failures through onError.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.AidSelection;

 public interface BatteryStatusCallback extends ErrorCallback {
  void onBatteryStatus(AidSelection aidSelection);
}
