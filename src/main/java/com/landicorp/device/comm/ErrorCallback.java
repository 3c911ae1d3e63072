/*
 * Base interface for the device callbacks here, reporting a failure as an integer code and a
 * message.
 */
package com.landicorp.device.comm;

public interface ErrorCallback {
  void onError(int errorCode, String message);
}
