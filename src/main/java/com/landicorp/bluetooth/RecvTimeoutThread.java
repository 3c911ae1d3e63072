package com.landicorp.bluetooth;

/**
 * Reports that no reply came in time.
 */
class RecvTimeoutThread extends CtrlNotifier {

    RecvTimeoutThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.TIMEOUT, "receive timeout");
    }
}
