package com.b.b;

import com.b.c.a.CommandBuilder;

/**
 * PSAM encryption request (02 04): key attribute, key data with its length byte, then the data.
 */
public class PsamCommandBuilder {

    public static byte[] buildEncryptCommand(int attr, byte[] key, byte[] data) {
        int keyLen = key == null ? 0 : key.length;
        byte[] body = new byte[2 + keyLen + data.length];
        body[0] = (byte) attr;
        body[1] = (byte) keyLen;
        if (key != null) {
            System.arraycopy(key, 0, body, 2, keyLen);
        }
        System.arraycopy(data, 0, body, 2 + keyLen, data.length);
        return CommandBuilder.frame(0x02, 0x04, body);
    }
}
