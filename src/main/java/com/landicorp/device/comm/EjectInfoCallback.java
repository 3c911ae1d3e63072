/*
 * Callback delivering an EjectInfo object, with failures reported through onError.
 */
package com.landicorp.device.comm;

import com.landicorp.card.protocol.EjectInfo;

 public interface EjectInfoCallback extends ErrorCallback {
  void onEjectInfo(EjectInfo ejectInfo);
}
