package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.CommError;

/**
 * Reports a failed open and releases the open waiting on failCondition.
 */
class OpenWithCallbackFailThread extends ManagerNotifier {

    OpenWithCallbackFailThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportError(CommError.OPEN_FAILED, "open device failed");
        manager.failCondition.open();
    }
}
