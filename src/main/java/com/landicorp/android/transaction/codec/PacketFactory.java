/*
 * Builds a DeviceParams packet from a mode byte, two option bytes and the second data. When a key
 * string is given, it is padded on the left or trimmed to 16 characters and then BCD-encoded into
 * the first data.
 */
package com.landicorp.android.transaction.codec;

import com.landicorp.card.protocol.DeviceParams;
import com.landicorp.device.util.BcdUtil;

public class PacketFactory {
    /**
     * 生成协议
     *
     * @param firstData     非空时先规整为16位，再转换成BCD格式写入。
     */
    public static final DeviceParams buildPacket(byte packetType, byte packetLength,
                                                 byte secondDataLen, byte[] secondData, String firstData) {
        DeviceParams packet = new DeviceParams();
        packet.setMode(packetType);
        packet.setOption1(packetLength);
        packet.setOption2(secondDataLen);
        packet.setSecondData(secondData);
        if (firstData != null) {
            // normalizeKey runs first, so stringToBcd always gets exactly 16 characters; for
            // example, "1234" becomes twelve zeros followed by 1234.
            packet.setFirstData(BcdUtil.stringToBcd(normalizeKey(firstData)));
        }

        return packet;
    }

    /**
     * 密钥规整方法
     *
     * @param key_2_convert 密钥 如果密钥大于8byte，抛弃左边，否则左边补0，满8个字节。
     */
    private static String normalizeKey(String key_2_convert) {
        StringBuilder key = new StringBuilder();
        int len = key_2_convert.length();

        // Shorter keys get zeros on the left; a 16-character key takes the else branch unchanged.
        if (len < 16) {
            for (int i = 0; i < 16 - len; i++) {
                key.append("0");
            }

            key.append(key_2_convert);
        } else {
            // Keeps the rightmost 16 characters, so a 20-character key loses its first four.
            key.append(key_2_convert.substring(key_2_convert.length() - 16, key_2_convert.length()));
        }

        return key.toString();
    }
}
