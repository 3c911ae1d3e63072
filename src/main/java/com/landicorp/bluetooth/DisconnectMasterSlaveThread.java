/*
 * Calls the callback's onClose on its own thread when a master/slave link drops.
 */
package com.landicorp.bluetooth;

/**
 * Reports a lost link (master/slave).
 */
class DisconnectMasterSlaveThread extends CtrlNotifier {

    DisconnectMasterSlaveThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportClose();
    }
}
