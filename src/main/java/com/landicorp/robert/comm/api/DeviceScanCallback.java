/*
 * Empty interface with no methods to implement.
 */
package com.landicorp.robert.comm.api;

public interface DeviceScanCallback {
}
