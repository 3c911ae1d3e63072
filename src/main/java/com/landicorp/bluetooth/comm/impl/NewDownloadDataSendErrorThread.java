package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download frame that could not be sent.
 */
class NewDownloadDataSendErrorThread extends ManagerNotifier {

    NewDownloadDataSendErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_SEND, "send failed");
    }
}
