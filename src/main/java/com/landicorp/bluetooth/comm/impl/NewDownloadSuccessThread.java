/*
 * Calls the download listener's onSuccess on this new thread, and is skipped when no listener is
 * set.
 */
package com.landicorp.bluetooth.comm.impl;

/**
 * Reports a finished download.
 */
class NewDownloadSuccessThread extends ManagerNotifier {

    NewDownloadSuccessThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadSuccess();
    }
}
