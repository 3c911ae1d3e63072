package com.landicorp.bluetooth;

/**
 * Reports a lost link that could not be reopened (duplex).
 */
class DuplexDuplexReconnectFailThread extends CtrlNotifier {

    DuplexDuplexReconnectFailThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportClose();
    }
}
