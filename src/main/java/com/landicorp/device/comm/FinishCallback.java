/*
 * Callback with a no-argument onFinish event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface FinishCallback extends ErrorCallback {
  void onFinish();
}
