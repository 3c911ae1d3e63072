package com.b.a.a;

/**
 * Receives what a data link reads from its socket.
 */
interface ConnectionOwner {

    void onReceived(byte[] buffer, int length);

    void onLinkLost();
}
