package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a UNS table entry out of range.
 */
class UnsEntryTypeErrorThread extends ManagerNotifier {

    UnsEntryTypeErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_FILE, "UNS entry out of range");
    }
}
