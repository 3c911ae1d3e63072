package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a UNS container whose header or CRC is wrong.
 */
class UnsCrcErrorThread extends ManagerNotifier {

    UnsCrcErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_CRC, "UNS header or CRC wrong");
    }
}
