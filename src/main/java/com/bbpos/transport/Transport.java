package com.bbpos.transport;

/**
 * The sending side of a physical link.
 */
interface Transport {
    void send(byte[] bytes);
}
