package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download file of a type the reader does not take.
 */
class OldDownloadFileTooShortThread extends ManagerNotifier {

    OldDownloadFileTooShortThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_FILE_TYPE, "file type not supported");
    }
}
