package com.bbpos.transport;

/**
 * The receiving side of a physical link; it hands what arrives to Channel.onReceive.
 */
interface Reader {
    void start();

    void stop();
}
