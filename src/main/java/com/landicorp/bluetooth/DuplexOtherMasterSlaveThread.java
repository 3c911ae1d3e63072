/*
 * Tells the callback that the master/slave link closed, through onClose on a separate thread.
 */
package com.landicorp.bluetooth;

/**
 * Reports a lost link (master/slave).
 */
class DuplexOtherMasterSlaveThread extends CtrlNotifier {

    DuplexOtherMasterSlaveThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportClose();
    }
}
