package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.CommError;

/**
 * Reports a frame that could not be written because the link is gone.
 */
class SendDataErrorThread extends ManagerNotifier {

    SendDataErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportError(CommError.NOT_OPEN, "link not open");
    }
}
