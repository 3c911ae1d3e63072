package com.b.c.a;

import java.io.ByteArrayOutputStream;

/**
 * Builds request payloads: protocol byte, command class, instruction, two-byte length, data.
 * Commands: 01 01 read card data, 02 01 card transaction, 02 02 MAC, 02 03 PIN, 02 04 PSAM
 * encryption.
 */
public class CommandBuilder {

    public static final byte[] READ_CARD_COMMAND = {ProtocolVersion.PROTOCOL_32.code, 0x01, 0x01, 0x00, 0x00};

    /** followed by the two length bytes and the data */
    public static final byte[] TRANS_PIN_HEADER = {ProtocolVersion.PROTOCOL_32.code, 0x02, 0x03};

    public static byte[] frame(int cls, int ins, byte[] data) {
        byte[] out = new byte[5 + data.length];
        out[0] = ProtocolVersion.PROTOCOL_32.code;
        out[1] = (byte) cls;
        out[2] = (byte) ins;
        out[3] = (byte) (data.length / 256);
        out[4] = (byte) (data.length % 256);
        System.arraycopy(data, 0, out, 5, data.length);
        return out;
    }

    private static void putPart(ByteArrayOutputStream out, byte[] part) {
        if (part == null) {
            out.write(0);
        } else {
            out.write(part.length);
            out.write(part, 0, part.length);
        }
    }

    /**
     * Packs decimal digits two to a byte, right-aligned in size bytes.
     */
    private static byte[] bcd(String digits, int size) {
        StringBuilder sb = new StringBuilder(digits == null ? "" : digits);
        while (sb.length() < size * 2) {
            sb.insert(0, '0');
        }
        String s = sb.substring(sb.length() - size * 2);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static void putTag(ByteArrayOutputStream out, int tag, byte[] value) {
        if (tag > 0xff) {
            out.write(tag >> 8);
        }
        out.write(tag & 0xff);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /**
     * Data: command code, timeout in seconds, configuration bytes and random number (each with a
     * length byte), then the tags 9F02 amount, 9A date, 9F21 time, 5F2A currency, 9C type and
     * DF01 extra data.
     */
    public byte[] buildTransactionCommand(int timeout, byte commandCode, byte[] configBlob,
                                          byte[] randomNumber, String amount, byte[] extra,
                                          TransactionParams params, ReadMode mode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(commandCode);
        out.write(timeout);
        putPart(out, configBlob);
        putPart(out, randomNumber);
        putTag(out, 0x9F02, bcd(amount, 6));
        if (params != null) {
            if (params.getDate() != null) {
                putTag(out, 0x9A, bcd(params.getDate().getValue(), 3));
            }
            if (params.getTime() != null) {
                putTag(out, 0x9F21, bcd(params.getTime().getValue(), 3));
            }
            if (params.getCurrency() != null) {
                putTag(out, 0x5F2A, bcd(params.getCurrency().getValue(), 2));
            }
            if (params.getTransType() != null) {
                putTag(out, 0x9C, bcd(params.getTransType().getValue(), 1));
            }
        }
        if (extra != null) {
            putTag(out, 0xDF01, extra);
        }
        return frame(0x02, 0x01, out.toByteArray());
    }

    /**
     * Data: mode, command, flags, key selector and key data (each with a length byte), then the
     * two-byte length and the MAC data.
     */
    public byte[] buildMacCommand(int mode, int cmd, int flags, byte[] select, byte[] key, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mode);
        out.write(cmd);
        out.write(flags);
        putPart(out, select);
        putPart(out, key);
        int len = data == null ? 0 : data.length;
        out.write(len / 256);
        out.write(len % 256);
        if (data != null) {
            out.write(data, 0, data.length);
        }
        return frame(0x02, 0x02, out.toByteArray());
    }
}
