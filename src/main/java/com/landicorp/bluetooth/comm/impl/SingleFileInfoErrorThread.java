package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download step that ended in a link error.
 */
class SingleFileInfoErrorThread extends ManagerNotifier {

    SingleFileInfoErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_DEVICE, "download error");
    }
}
