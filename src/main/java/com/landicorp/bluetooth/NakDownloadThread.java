package com.landicorp.bluetooth;

/**
 * Reports a download frame answered with NAK too often.
 */
class NakDownloadThread extends CtrlNotifier {

    NakDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_SEND, "NAK too many times");
    }
}
