package com.landicorp.bluetooth;

/**
 * Reports that the cancel got no answer.
 */
class CancelFailErrorThread extends CtrlNotifier {

    CancelFailErrorThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.CANCEL_FAILED, "cancel failed");
    }
}
