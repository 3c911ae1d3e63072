package com.landicorp.bluetooth;

/**
 * Reports that no reply came while the frame was still unacknowledged.
 */
class WaitTimeoutThread extends CtrlNotifier {

    WaitTimeoutThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.TIMEOUT, "wait data timeout");
    }
}
