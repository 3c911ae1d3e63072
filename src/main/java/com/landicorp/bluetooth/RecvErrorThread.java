package com.landicorp.bluetooth;

/**
 * Reports a frame type the link does not take while receiving.
 */
class RecvErrorThread extends CtrlNotifier {

    RecvErrorThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportError(CommError.RECV_ERROR, "unexpected frame");
    }
}
