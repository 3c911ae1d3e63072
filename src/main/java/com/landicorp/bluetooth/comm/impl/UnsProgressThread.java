package com.landicorp.bluetooth.comm.impl;

/**
 * Reports the frames sent so far.
 */
class UnsProgressThread extends ManagerNotifier {

    UnsProgressThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadProgress();
    }
}
