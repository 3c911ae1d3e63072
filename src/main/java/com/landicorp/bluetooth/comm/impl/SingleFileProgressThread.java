package com.landicorp.bluetooth.comm.impl;

/**
 * Reports the frames sent so far.
 */
class SingleFileProgressThread extends ManagerNotifier {

    SingleFileProgressThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadProgress();
    }
}
