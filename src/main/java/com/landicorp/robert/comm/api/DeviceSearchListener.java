package com.landicorp.robert.comm.api;

/**
 * Results of a Bluetooth device search.
 */
public interface DeviceSearchListener {
    void onDeviceFound(DeviceInfo device);

    void onSearchFinished();
}
