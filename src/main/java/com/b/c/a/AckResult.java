package com.b.c.a;

/**
 * The reader's acknowledgement of a command: status (BluetoothCardReader's ACK_* values) and the
 * reply frame, or null when none came.
 */
class AckResult {
    final BluetoothCardReader reader;
    int status;
    byte[] data;

    AckResult(BluetoothCardReader reader) {
        this.reader = reader;
    }
}
