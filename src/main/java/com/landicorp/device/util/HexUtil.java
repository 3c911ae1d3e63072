package com.landicorp.device.util;

/**
 * Hex text of byte arrays.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        return toHexString(data, data.length);
    }

    static String toHexString(byte[] data, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(DIGITS[(data[i] >> 4) & 0x0F]).append(DIGITS[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Track 2 equivalent data (tag 57): BCD digits with D as separator; the trailing F that pads
     * an odd digit count is dropped.
     */
    public static String toTrackString(byte[] data) {
        String hex = toHexString(data);
        if (hex.endsWith("F")) {
            hex = hex.substring(0, hex.length() - 1);
        }
        return hex;
    }
}
