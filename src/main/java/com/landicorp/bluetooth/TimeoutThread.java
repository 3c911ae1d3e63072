package com.landicorp.bluetooth;

/**
 * Reports that the frame could not be delivered in time and the link could not be reopened.
 */
class TimeoutThread extends CtrlNotifier {

    TimeoutThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.TIMEOUT, "send timeout");
    }
}
