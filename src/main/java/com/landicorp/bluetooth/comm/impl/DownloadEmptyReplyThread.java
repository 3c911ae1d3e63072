package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports an empty answer to the download probe.
 */
class DownloadEmptyReplyThread extends ManagerNotifier {

    DownloadEmptyReplyThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_REPLY, "no reply to download probe");
    }
}
