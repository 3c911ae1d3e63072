package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download file that could not be read.
 */
class NewDownloadReadErrorThread extends ManagerNotifier {

    NewDownloadReadErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_FILE, "file read error");
    }
}
