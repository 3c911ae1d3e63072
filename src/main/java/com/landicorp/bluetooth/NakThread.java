package com.landicorp.bluetooth;

/**
 * Reports that the frame was answered with NAK too often.
 */
class NakThread extends CtrlNotifier {

    NakThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.SEND_FAILED, "NAK too many times");
    }
}
