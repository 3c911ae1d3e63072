/*
 * Raises the same code and message as NewDownloadAckReplyErrorThread, so a listener cannot tell
 * these two failures apart.
 */
package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;

/**
 * Reports a wrong handshake reply.
 */
class NewDownloadHandshakeErrorThread extends ManagerNotifier {

    NewDownloadHandshakeErrorThread(BluetoothCommManager manager) {
        super(manager);
    }

    @Override
    public void run() {
        reportDownloadError(DownloadListener2.ERROR_REPLY, "handshake failed");
    }
}
