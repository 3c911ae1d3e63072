package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download asked for while one runs.
 */
class DownloadBusyThread extends ManagerNotifier {

    DownloadBusyThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_BUSY, "download already running");
    }
}
