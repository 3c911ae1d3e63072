package com.landicorp.bluetooth;

/**
 * Reports a link error while receiving, with its code.
 */
class ConnectLostThread extends CtrlNotifier {
    private final CommError error;

    ConnectLostThread(CtrlThreadHandler owner, CommError error) {
        super(owner);
        this.error = error;
    }

    @Override
    public void run() {
        reportError(error.getCode(), error.getMessage());
    }
}
