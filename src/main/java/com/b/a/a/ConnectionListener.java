package com.b.a.a;

/**
 * Listener interface for connection events
 */
public interface ConnectionListener {
    /**
     * Used when a data packet was received.
     *
     * @param stringpair the data contained in the packet
     */
    void onData(StringPair stringpair);

    /**
     * Used when a connection is made
     */
    void onConnect();

    /**
     * Used when a connection is lost
     */
    void onDisconnect();
}
