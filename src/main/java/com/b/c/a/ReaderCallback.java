package com.b.c.a;

/**
 * Connector events for the reader: keeps the last reply and passes link status text on.
 */
class ReaderCallback implements DataCallback {
    final BluetoothCardReader reader;

    ReaderCallback(BluetoothCardReader reader) {
        this.reader = reader;
    }

    @Override
    public void onData(byte[] data) {
        reader.lastResponseBytes = data;
    }

    @Override
    public void onStatus(int code, String message) {
        reader.logger.info("status " + code + " " + message);
        if (reader.listener != null) {
            reader.listener.onShowMessage(message);
        }
    }

    @Override
    public void onTimeout() {
        reader.logger.info("reply timeout");
    }
}
