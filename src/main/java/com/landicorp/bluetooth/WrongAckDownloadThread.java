package com.landicorp.bluetooth;

/**
 * Reports a download frame answered with wrong ACKs too often.
 */
class WrongAckDownloadThread extends CtrlNotifier {

    WrongAckDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_SEND, "wrong ACK too many times");
    }
}
