package com.bbpos.transport;

final class Checksum {

    /**
     * XOR of all bytes; used for frames and packets.
     */
    static byte checksum(byte[] data) {
        byte result = 0;
        for (byte b : data) {
            result ^= b;
        }
        return result;
    }

    /**
     * Two's complement of the byte sum; used by the authentication reply.
     */
    static byte checksumAlt(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return (byte) (-sum);
    }
}
