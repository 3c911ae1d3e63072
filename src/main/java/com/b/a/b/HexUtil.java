/*
 * Converts between bytes and upper-case hex text and gives unsigned and bit views of a byte; the
 * other hex methods delegate to toHexString(byte[], int, int) and hexToBytes.
 */
package com.b.a.b;

/**
 * Hex and bit text of bytes for the driver.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Offset and length are not checked, so a range past the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String toHexString(byte[] data, int offset, int length) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            // High nibble first; masking after the shift drops sign extension, so byte -96 (0xA0)
            // gives "A0".
            sb.append(DIGITS[(data[i] >> 4) & 0x0f]).append(DIGITS[data[i] & 0x0f]);
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data) {
        return data == null ? "" : toHexString(data, 0, data.length);
    }

    public static String bytesToHex(byte[] data, int offset, int length) {
        return toHexString(data, offset, length);
    }

    public static String byteToHex(byte b) {
        return toHexString(new byte[] {b}, 0, 1);
    }

    /**
     * Two hex digits per byte; an odd last digit is dropped.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        // length / 2 rounds down: "ABC" gives the single byte 0xAB.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // A pair that is not hex makes parseInt throw NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static byte[] fromHexString(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] decodeHex(String hex) {
        return hexToBytes(hex);
    }

    public static int unsignedByte(byte b) {
        // Widens without sign: byte -1 gives 255.
        return b & 0xff;
    }

    /**
     * Eight characters '0'/'1', most significant bit first: 0x88 gives "10001000".
     */
    public static String byteToBinary(byte b) {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 7; i >= 0; i--) {
            sb.append(((b >> i) & 1) == 1 ? '1' : '0');
        }
        return sb.toString();
    }
}
