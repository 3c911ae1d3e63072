package com.landicorp.bluetooth;

/**
 * Reports a lost link that could not be reopened (duplex).
 */
class ReconnectFailDuplexThread extends CtrlNotifier {

    ReconnectFailDuplexThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportClose();
    }
}
