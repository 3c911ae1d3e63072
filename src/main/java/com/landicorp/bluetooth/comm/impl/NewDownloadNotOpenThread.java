package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download asked for on a closed link.
 */
class NewDownloadNotOpenThread extends ManagerNotifier {

    NewDownloadNotOpenThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_NOT_OPEN, "device not open");
    }
}
