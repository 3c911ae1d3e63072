package com.bbpos.transport;

/**
 * One TLV item as hex text; length is the length field as it was encoded.
 */
public final class TlvEntry {
    public final String tag;
    public final String length;
    public final String value;

    TlvEntry(String tag, String length, String value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }
}
