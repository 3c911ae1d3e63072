/*
 * Calls the callback's onClose on its own thread when a duplex link drops.
 */
package com.landicorp.bluetooth;

/**
 * Reports a lost link (duplex).
 */
class DisconnectDuplexThread extends CtrlNotifier {

    DisconnectDuplexThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportClose();
    }
}
