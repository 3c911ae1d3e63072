package com.b.c.a;

/**
 * Frame protocol version; its code is the first byte of every request and reply.
 */
public enum ProtocolVersion {
    PROTOCOL_32((byte) 0x32);

    public final byte code;

    ProtocolVersion(byte code) {
        this.code = code;
    }
}
