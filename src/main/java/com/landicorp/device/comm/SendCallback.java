/*
 * Adds no methods of its own; its members are exactly those of ErrorCallback.
 */
package com.landicorp.device.comm;

public interface SendCallback extends ErrorCallback {
}
