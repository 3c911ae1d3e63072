/*
 * Callback delivering a POS identifier string, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface PosIdCallback extends ErrorCallback {
  void onPosId(String posId);
}
