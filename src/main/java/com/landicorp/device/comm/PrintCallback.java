/*
 * Callback with a no-argument onPrint event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface PrintCallback extends ErrorCallback {
  void onPrint();
}
