package com.landicorp.bluetooth;

/**
 * Reports a download ended by a cancel that got no answer.
 */
class CancelFailDownloadErrorThread extends CtrlNotifier {

    CancelFailDownloadErrorThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_LINK, "cancel failed");
    }
}
