package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download that did not send every frame.
 */
class NewDownloadIncompleteThread extends ManagerNotifier {

    NewDownloadIncompleteThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_INCOMPLETE, "download incomplete");
    }
}
