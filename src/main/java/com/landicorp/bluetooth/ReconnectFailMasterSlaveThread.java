package com.landicorp.bluetooth;

/**
 * Reports a lost link that could not be reopened (master/slave).
 */
class ReconnectFailMasterSlaveThread extends CtrlNotifier {

    ReconnectFailMasterSlaveThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportClose();
    }
}
