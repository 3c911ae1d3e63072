package com.landicorp.bluetooth.comm.impl;

/**
 * Reports the frames sent so far.
 */
class NewDownloadProgressThread extends ManagerNotifier {

    NewDownloadProgressThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadProgress();
    }
}
