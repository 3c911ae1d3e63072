/*
 * Parses and builds BER-TLV byte strings. parse calls parseNext on one stream until
 * TlvEndException. encode writes each entry's tag, a length in its shortest form, then the value.
 * parseNext throws the same exception for a clean end and for a truncated entry, so callers cannot
 * tell the two apart.
 */
package com.landicorp.device.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

/**
 * BER-TLV coding: multi-byte tags (first byte low bits 1F, then bytes with bit 8 set continue) and
 * lengths in short form or 81/82 long form.
 */
public class TlvParser {

    /**
     * Entries keyed by the upper-case hex text of their tag; a truncated tail is dropped.
     */
    public static Hashtable<String, TlvEntry> parse(byte[] data) {
        Hashtable<String, TlvEntry> result = new Hashtable<String, TlvEntry>();
        if (data == null) {
            return result;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            while (true) {
                TlvEntry entry = parseNext(in);
                // A repeated tag replaces the earlier entry, so only its last occurrence is kept.
                result.put(HexUtil.toHexString(entry.getTag()).toUpperCase(), entry);
            }
        } catch (TlvEndException e) {
            return result;
        }
    }

    public static TlvEntry parseNext(ByteArrayInputStream in) throws TlvEndException {
        int first = in.read();
        if (first < 0) {
            throw new TlvEndException();
        }
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(first);
        // Example: for 9F 02 the first byte's low five bits are 1F, so 02 is read next; its bit 8
        // is clear, so the tag ends at two bytes.
        if ((first & 0x1F) == 0x1F) {
            int b;
            do {
                b = in.read();
                if (b < 0) {
                    throw new TlvEndException();
                }
                tag.write(b);
            } while ((b & 0x80) != 0);
        }
        int length = in.read();
        if (length < 0) {
            throw new TlvEndException();
        }
        // Example: 82 01 2C gives count 2 and length 0x012C, which is 300; a lone 80 gives count 0
        // and length 0.
        if ((length & 0x80) != 0) {
            int count = length & 0x7F;
            length = 0;
            for (int i = 0; i < count; i++) {
                int b = in.read();
                if (b < 0) {
                    throw new TlvEndException();
                }
                length = (length << 8) | b;
            }
        }
        // A value longer than the bytes left is treated as the end, which is how parse drops a
        // truncated tail.
        if (length > in.available()) {
            throw new TlvEndException();
        }
        byte[] value = new byte[length];
        in.read(value, 0, length);
        return new TlvEntry(tag.toByteArray(), value);
    }

    public static byte[] encode(List<? extends TlvEntry> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvEntry entry : entries) {
            out.write(entry.getTag(), 0, entry.getTag().length);
            int length = entry.getLength();
            // Up to 7F fits in one byte, up to FF takes 81 and one byte, and larger lengths take
            // 82 and two bytes; for example 300 becomes 82 01 2C.
            if (length > 0xFF) {
                out.write(0x82);
                out.write(length >> 8);
                out.write(length & 0xFF);
            } else if (length > 0x7F) {
                out.write(0x81);
                out.write(length);
            } else {
                out.write(length);
            }
            out.write(entry.getValue(), 0, length);
        }
        return out.toByteArray();
    }
}
