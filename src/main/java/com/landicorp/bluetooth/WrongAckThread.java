package com.landicorp.bluetooth;

/**
 * Reports that the frame was answered with wrong ACKs too often.
 */
class WrongAckThread extends CtrlNotifier {

    WrongAckThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.SEND_FAILED, "wrong ACK too many times");
    }
}
