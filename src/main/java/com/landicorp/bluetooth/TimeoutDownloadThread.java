package com.landicorp.bluetooth;

/**
 * Reports a download frame that timed out.
 */
class TimeoutDownloadThread extends CtrlNotifier {

    TimeoutDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_TIMEOUT, "send timeout");
    }
}
