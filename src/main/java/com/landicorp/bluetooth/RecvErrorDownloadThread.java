package com.landicorp.bluetooth;

/**
 * Reports an unexpected frame during a download.
 */
class RecvErrorDownloadThread extends CtrlNotifier {

    RecvErrorDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_REPLY, "unexpected frame");
    }
}
