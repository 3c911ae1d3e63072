/*
 * Callback delivering a version string through onVersion, with failures reported through onError.
 */
package com.landicorp.device.comm;

 public interface VersionCallback extends ErrorCallback {
  void onVersion(String version);
}
