package com.landicorp.card.util;

import com.landicorp.device.util.TlvEntry;

/**
 * A TLV item built by the parameter classes of card.protocol.
 */
public class TlvItem extends TlvEntry {
    public TlvItem(String tag, byte[] value) {
        super(tag, value);
    }
}
