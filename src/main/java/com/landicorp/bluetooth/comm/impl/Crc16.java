package com.landicorp.bluetooth.comm.impl;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) of download files.
 */
class Crc16 {
    short compute(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}
