package com.bbpos.transport;

/**
 * State shared by the audio link: the objects of the open audio channel, the sync byte that starts
 * every audio frame, and the flag telling that the device is busy.
 */
final class CommParameter {

    static final byte syncByte = (byte) 0x55;

    static ChannelListener listener;
    static Session session;
    static AudioTransport audioTransport;
    static AudioReader audioReader;

    static volatile boolean enabled = false;

    static void setEnabled(boolean value) {
        enabled = value;
    }
}
