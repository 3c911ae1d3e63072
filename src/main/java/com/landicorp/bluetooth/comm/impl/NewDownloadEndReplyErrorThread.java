package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a wrong reply to the end frame.
 */
class NewDownloadEndReplyErrorThread extends ManagerNotifier {

    NewDownloadEndReplyErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_REPLY, "end of download refused");
    }
}
