/*
 * Callback with a no-argument onConnection event, stored by DeviceCommunicator.connect, plus
 * onError.
 */
package com.landicorp.device.comm;

 public interface ConnectionCallback extends ErrorCallback {
  void onConnection();
}
