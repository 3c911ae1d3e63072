package com.landicorp.bluetooth;

/**
 * Reports that the resends after reconnecting reached their limit.
 */
class ReachMaxThread extends CtrlNotifier {

    ReachMaxThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.SEND_FAILED, "resend limit reached");
    }
}
