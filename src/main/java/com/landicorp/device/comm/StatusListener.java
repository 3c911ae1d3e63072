/*
 * Listener with a single no-argument onStatus event and, unlike the callbacks, no error method.
 */
package com.landicorp.device.comm;

 public interface StatusListener {
  void onStatus();
}
