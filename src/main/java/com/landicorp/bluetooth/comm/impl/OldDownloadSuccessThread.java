/*
 * Gives the listener the same onSuccess call as NewDownloadSuccessThread, so both download paths
 * end alike.
 */
package com.landicorp.bluetooth.comm.impl;

/**
 * Reports a finished download.
 */
class OldDownloadSuccessThread extends ManagerNotifier {

    OldDownloadSuccessThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadSuccess();
    }
}
