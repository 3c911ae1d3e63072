package com.landicorp.bluetooth;

/**
 * Reports a download ended by a cancel the reader did not confirm.
 */
class CancelFailDownloadThread extends CtrlNotifier {

    CancelFailDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_LINK, "cancel failed");
    }
}
