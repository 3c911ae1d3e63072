package com.landicorp.bluetooth;

/**
 * Reports a message frame during a download.
 */
class CommandErrorDownloadThread extends CtrlNotifier {

    CommandErrorDownloadThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_REPLY, "unexpected message frame");
    }
}
