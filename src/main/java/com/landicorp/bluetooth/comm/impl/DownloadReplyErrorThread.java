package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a wrong answer to the download probe.
 */
class DownloadReplyErrorThread extends ManagerNotifier {

    DownloadReplyErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_REPLY, "wrong reply to download probe");
    }
}
