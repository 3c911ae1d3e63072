/*
 * Callback delivering a model string through onModel, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface ModelCallback extends ErrorCallback {
  void onModel(String model);

}
