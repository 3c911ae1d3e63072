package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.CommError;

/**
 * Reports a failed reopen and releases the open waiting on failCondition.
 */
class ReconnectFailThread extends ManagerNotifier {

    ReconnectFailThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportError(CommError.OPEN_FAILED, "reconnect failed");
        manager.failCondition.open();
    }
}
