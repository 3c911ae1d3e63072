package com.landicorp.bluetooth;

/**
 * Reports a download ended by a lost link.
 */
class ReconnectFailDownloadThread extends CtrlNotifier {

    ReconnectFailDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_LINK, "connection lost");
    }
}
