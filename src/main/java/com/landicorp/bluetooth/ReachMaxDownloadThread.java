package com.landicorp.bluetooth;

/**
 * Reports a download frame whose resends reached their limit.
 */
class ReachMaxDownloadThread extends CtrlNotifier {

    ReachMaxDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_SEND, "resend limit reached");
    }
}
