/*
 * Callback with a no-argument onInsert event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface InsertCallback extends ErrorCallback {
  void onInsert();
}
