package com.landicorp.bluetooth;

/**
 * Reports a download ended by a lost link.
 */
class DuplexDownloadReconnectFailThread extends CtrlNotifier {

    DuplexDownloadReconnectFailThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_LINK, "connection lost");
    }
}
