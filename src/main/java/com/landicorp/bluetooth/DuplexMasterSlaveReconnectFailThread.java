package com.landicorp.bluetooth;

/**
 * Reports a lost link that could not be reopened (master/slave).
 */
class DuplexMasterSlaveReconnectFailThread extends CtrlNotifier {

    DuplexMasterSlaveReconnectFailThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportClose();
    }
}
