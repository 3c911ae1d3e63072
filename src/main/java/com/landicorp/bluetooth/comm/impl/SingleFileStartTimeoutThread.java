package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download step the reader did not answer in time.
 */
class SingleFileStartTimeoutThread extends ManagerNotifier {

    SingleFileStartTimeoutThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_TIMEOUT, "download timeout");
    }
}
