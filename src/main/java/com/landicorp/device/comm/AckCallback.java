/*
 * Callback with a no-argument onAck event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface AckCallback extends ErrorCallback {
  void onAck();
}
