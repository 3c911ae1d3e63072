package com.landicorp.device.util;

/**
 * BCD and hex conversions.
 */
public class BcdUtil {

    /** Hex text of the first length bytes. */
    public static String bcdToString(byte[] data, int length) {
        return HexUtil.toHexString(data, length);
    }

    /** BCD digits of the first length bytes. */
    public static String toBcdString(byte[] data, int length) {
        return HexUtil.toHexString(data, length);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /** Packs digits two to a byte; an odd count is padded with a leading 0. */
    public static byte[] stringToBcd(String digits) {
        return hexToBytes(digits);
    }

    public static byte[] toBcd(String digits) {
        return stringToBcd(digits);
    }
}
