package com.landicorp.bluetooth;

/**
 * Reports a download ended by a cancel.
 */
class CancelSuccessDownloadThread extends CtrlNotifier {

    CancelSuccessDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_LINK, "download cancelled");
    }
}
