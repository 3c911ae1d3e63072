package com.landicorp.bluetooth;

/**
 * Reports a link error while receiving during a download.
 */
class DownloadRecvErrorThread extends CtrlNotifier {

    DownloadRecvErrorThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_LINK, "receive error");
    }
}
