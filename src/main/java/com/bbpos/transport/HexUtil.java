package com.bbpos.transport;

import java.util.Locale;

final class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    static String toHex(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /**
     * An Integer becomes its big-endian bytes without leading zero bytes (at least one byte); a byte
     * array is written as it is.
     */
    static String toHex(Object value, Class<?> type) {
        if (type == byte[].class) {
            return bytesToHex((byte[]) value);
        }
        int number = ((Number) value).intValue();
        String hex = Integer.toHexString(number).toUpperCase(Locale.ENGLISH);
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        return hex;
    }

    static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    static byte[] fromHex(String hex) {
        return hexToBytes(hex);
    }

    static boolean isHex(String text) {
        return text != null && text.length() % 2 == 0 && text.matches("[0-9a-fA-F]*");
    }

    /**
     * The BER length field for a value of the given byte count.
     */
    static String toLengthHex(int length) {
        if (length < 0x80) {
            return toHex(length, Integer.class);
        } else if (length < 0x100) {
            return "81" + toHex(length, Integer.class);
        }
        String hex = toHex(length, Integer.class);
        return "82" + (hex.length() < 4 ? "00" + hex : hex);
    }

    /**
     * Encodes an option value under the tag, or returns null when it cannot be encoded. Integers and
     * short decimal texts are numbers, an InputMode is its code, any other enum its ordinal, even-length
     * hex text is sent as it is and other text as its characters.
     */
    static String toTlv(Object value, String tag) {
        String hex;
        if (value instanceof Integer) {
            hex = toHex(value, Integer.class);
        } else if (value instanceof InputMode) {
            hex = toHex(((InputMode) value).ordinal() + 1, Integer.class);
        } else if (value instanceof Enum) {
            hex = toHex(((Enum<?>) value).ordinal(), Integer.class);
        } else if (value instanceof String) {
            String text = (String) value;
            if (text.length() == 0) {
                return null;
            } else if (text.matches("\\d{1,5}")) {
                hex = toHex(Integer.parseInt(text), Integer.class);
            } else if (isHex(text)) {
                hex = text.toUpperCase(Locale.ENGLISH);
            } else {
                hex = bytesToHex(text.getBytes());
            }
        } else {
            return null;
        }
        return tag + toLengthHex(hex.length() / 2) + hex;
    }

    /**
     * Builds 9F02 (amount), 9F03 (cashback), 5F2A (currency) and 9C (transaction type). Amounts are in
     * yuan with up to two decimals and are sent as twelve BCD digits of fen; at least one must be given.
     */
    static String toAmountTlv(Object amount, Object cashbackAmount, Object currencyCode, Object transactionType) {
        String result = "";
        String amountHex = toBcdAmount(amount);
        String cashbackHex = toBcdAmount(cashbackAmount);
        if (amountHex == null || cashbackHex == null || (amountHex.equals("") && cashbackHex.equals(""))) {
            return null;
        }
        if (!amountHex.equals("")) {
            result += "9F0206" + amountHex;
        }
        if (!cashbackHex.equals("")) {
            result += "9F0306" + cashbackHex;
        }
        if (currencyCode != null && !currencyCode.toString().equals("")) {
            String currency = currencyCode.toString();
            if (!currency.matches("\\d{1,4}")) {
                return null;
            }
            while (currency.length() < 4) {
                currency = "0" + currency;
            }
            result += "5F2A02" + currency;
        }
        if (transactionType instanceof Enum) {
            result += "9C01" + toHex(((Enum<?>) transactionType).ordinal(), Integer.class);
        } else if (transactionType != null) {
            String type = transactionType.toString();
            if (!isHex(type) || type.length() != 2) {
                return null;
            }
            result += "9C01" + type;
        }
        return result;
    }

    private static String toBcdAmount(Object amount) {
        if (amount == null || amount.toString().equals("")) {
            return "";
        }
        try {
            long fen = new java.math.BigDecimal(amount.toString()).movePointRight(2).longValueExact();
            String digits = Long.toString(fen);
            if (fen < 0 || digits.length() > 12) {
                return null;
            }
            while (digits.length() < 12) {
                digits = "0" + digits;
            }
            return digits;
        } catch (Exception e) {
            return null;
        }
    }
}
