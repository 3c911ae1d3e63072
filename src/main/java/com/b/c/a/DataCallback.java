package com.b.c.a;

/**
 * Events from BluetoothConnector: a complete reply payload, a link status (0 connected, -1 bad
 * frame, -2 disconnected) and a reply timeout.
 */
public interface DataCallback {

    void onData(byte[] data);

    void onStatus(int code, String message);

    void onTimeout();
}
