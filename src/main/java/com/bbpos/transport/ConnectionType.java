/*
 * Link kinds: audio, Bluetooth 2, Bluetooth 4, or NONE.
 */
package com.bbpos.transport;

public enum ConnectionType {
    NONE, AUDIO, BLUETOOTH_2, BLUETOOTH_4
}
