/*
 * Pairs tag bytes with value bytes. The hex-text constructor converts through BcdUtil.hexToBytes,
 * which pads an odd length with a leading 0, so "9F2" becomes 09 F2.
 */
package com.landicorp.device.util;

/**
 * One BER-TLV data object: tag bytes and value.
 */
public class TlvEntry {
    private final byte[] tag;
    private final byte[] value;

    public TlvEntry(String tag, byte[] value) {
        this(BcdUtil.hexToBytes(tag), value);
    }

    public TlvEntry(byte[] tag, byte[] value) {
        this.tag = tag;
        // A null value is stored as empty, so getLength gives 0 and TlvParser.encode writes length
        // 00.
        this.value = value == null ? new byte[0] : value;
    }

    public byte[] getTag() {
        return tag;
    }

    public int getLength() {
        return value.length;
    }

    public byte[] getValue() {
        return value;
    }
}
