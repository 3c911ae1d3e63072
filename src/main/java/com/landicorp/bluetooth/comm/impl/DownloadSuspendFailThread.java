/*
 * When started, passes ERROR_REPLY with a fixed message to the manager's download listener on this
 * thread, or does nothing without a listener.
 */
package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a suspend request the reader refused.
 */
class DownloadSuspendFailThread extends ManagerNotifier {

    DownloadSuspendFailThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_REPLY, "download suspend failed");
    }
}
