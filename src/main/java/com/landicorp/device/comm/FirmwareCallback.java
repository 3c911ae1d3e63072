/*
 * Callback delivering a firmware version string, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface FirmwareCallback extends ErrorCallback {
  void onFirmware(String version);
}
