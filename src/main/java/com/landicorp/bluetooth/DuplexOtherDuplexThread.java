/*
 * Tells the callback that the duplex link closed, through onClose on a separate thread.
 */
package com.landicorp.bluetooth;

/**
 * Reports a lost link (duplex).
 */
class DuplexOtherDuplexThread extends CtrlNotifier {

    DuplexOtherDuplexThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportClose();
    }
}
