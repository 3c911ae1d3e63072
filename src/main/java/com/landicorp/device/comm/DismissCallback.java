/*
 * Callback with a no-argument onDismiss event plus the inherited onError failure path.
 */
package com.landicorp.device.comm;

 public interface DismissCallback extends ErrorCallback {
  void onDismiss();
}
