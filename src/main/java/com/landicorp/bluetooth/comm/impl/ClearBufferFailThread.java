package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports that the reader did not clear its buffer.
 */
class ClearBufferFailThread extends ManagerNotifier {

    ClearBufferFailThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_REPLY, "clear device buffer failed");
    }
}
