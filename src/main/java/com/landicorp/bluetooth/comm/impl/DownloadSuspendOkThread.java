/*
 * A suspend that worked still reaches the listener through onError, told apart only by
 * ERROR_SUSPENDED, and nothing is sent without a listener.
 */
package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a download suspended on request.
 */
class DownloadSuspendOkThread extends ManagerNotifier {

    DownloadSuspendOkThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_SUSPENDED, "download suspended");
    }
}
