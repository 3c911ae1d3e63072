package com.landicorp.device.comm.protocol;

/**
 * Which data object list the reader is asked for (tag FF55 of the PIN/data command): the online
 * request data or the data after the issuer response.
 */
public enum DolType {
    ONLINE_DOL((byte) 0x01), RESPONSE_DOL((byte) 0x02);

    private final byte mode;

    DolType(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }
}
