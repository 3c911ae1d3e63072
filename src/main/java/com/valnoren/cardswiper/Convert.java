/*
 * Turns a byte array into hex text, high digit first for each byte.
 */
package com.valnoren.cardswiper;

/**
 * Hex text of bytes, two upper-case digits per byte.
 */
public class Convert {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Returns null for null and "" for an empty array. Masking with 0x0f undoes sign extension:
     * byte -91 shifted gives -6, and -6 & 0x0f is 10, so the byte prints as A5.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }
}
