/*
 * Sets crcError in the constructor for an empty block, a checksum mismatch, or TLV text the parser
 * rejects; in each of those cases the tag table stays empty. toHashtable then builds a fresh table
 * of named fields in which any missing tag gives an empty string. Fields that the DF41 block does
 * not carry are always put in as empty strings, so every key exists.
 */
package com.bbpos.transport;

import java.util.Hashtable;

/**
 * The DF41 block of a swipe: TLV items followed by one checksum byte over them. formatID comes from D4,
 * the other fields from the same tags as a swipe reported without DF41.
 */
final class TrackData {

    boolean crcError;
    private Hashtable<String, String> tags = new Hashtable<String, String>();

    TrackData(byte[] block) {
        // A zero-length block has no checksum byte, and the body copy below would need an array of
        // length minus one, so it is treated as a failure first.
        if (block.length == 0) {
            crcError = true;
            return;
        }
        byte[] body = new byte[block.length - 1];
        System.arraycopy(block, 0, body, 0, body.length);
        // Example: a 5-byte block gives a 4-byte body, and block[4] must equal the checksum of
        // those 4 bytes.
        crcError = Checksum.checksum(body) != block[body.length];
        if (!crcError) {
            try {
                tags = ChannelListener.parseTlvTable(HexUtil.bytesToHex(body));
            } catch (IllegalArgumentException e) {
                crcError = true;
            }
        }
    }

    private String get(String tag) {
        String value = tags.get(tag);
        return value == null ? "" : value;
    }

    /**
     * Compressed numeric items carry F nibbles after the digits.
     */
    private String digits(String tag) {
        // Example: a C4 value of 476173ffff is upper-cased and then trimmed to 476173, so
        // lowercase f padding is stripped as well.
        return get(tag).toUpperCase(java.util.Locale.ENGLISH).replaceAll("F+$", "");
    }

    private String track(String tag, boolean length) {
        String value = get(tag);
        if (value.length() < 2) {
            return "";
        }
        // The first two hex digits are read as the track length and the rest is the track hex; for
        // example, 1A followed by data gives a length of 26, and a value shorter than two
        // characters gives an empty string.
        return length ? Integer.parseInt(value.substring(0, 2), 16) + "" : value.substring(2);
    }

    Hashtable<String, String> toHashtable() {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("formatID", get("D4"));
        table.put("maskedPAN", digits("C4"));
        table.put("PAN", digits("DF03"));
        table.put("expiryDate", get("5F24"));
        table.put("cardholderName", get("5F20"));
        table.put("ksn", get("DF07"));
        table.put("serviceCode", digits("5F30"));
        table.put("track1Length", track("D0", true));
        table.put("track2Length", track("D1", true));
        table.put("track3Length", track("D2", true));
        table.put("encTracks", "");
        table.put("encTrack1", track("D0", false));
        table.put("encTrack2", track("D1", false));
        table.put("encTrack3", track("D2", false));
        table.put("partialTrack", "");
        table.put("track1Status", "");
        table.put("track2Status", "");
        table.put("track3Status", "");
        table.put("productType", "");
        table.put("trackEncoding", "");
        table.put("finalMessage", "");
        table.put("randomNumber", get("CA"));
        table.put("encWorkingKey", "");
        return table;
    }
}
