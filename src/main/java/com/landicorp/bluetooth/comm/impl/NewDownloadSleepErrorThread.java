package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download stopped by an I/O error between frames.
 */
class NewDownloadSleepErrorThread extends ManagerNotifier {

    NewDownloadSleepErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_LINK, "download interrupted");
    }
}
