package com.landicorp.bluetooth;

/**
 * Reports that the reader did not confirm the cancel.
 */
class CancelFailThread extends CtrlNotifier {

    CancelFailThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.CANCEL_FAILED, "cancel failed");
    }
}
