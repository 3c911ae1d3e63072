package com.landicorp.android.mposcomm.bitmap;

import java.io.ByteArrayOutputStream;

/**
 * JBIG (ITU-T T.82) encoder for the 1-bit BMP buffers of JBigUtil: one layer, one plane, one
 * stripe, three-line template, fixed template pixel, no typical prediction. Output is the 20-byte
 * header followed by the arithmetic-coded stripe and its SDNORM marker.
 */
class JbigEncoder {
    private static final int BMP_HEADER = 62;

    // probability estimation of T.82 Table 24: LPS size, next state after MPS and after LPS,
    // and whether an LPS swaps the sense of the MPS
    private static final int[] LSZ = {
        0x5a1d, 0x2586, 0x1114, 0x080b, 0x03d8, 0x01da, 0x00e5, 0x006f,
        0x0036, 0x001a, 0x000d, 0x0006, 0x0003, 0x0001, 0x5a7f, 0x3f25,
        0x2cf2, 0x207c, 0x17b9, 0x1182, 0x0cef, 0x09a1, 0x072f, 0x055c,
        0x0406, 0x0303, 0x0240, 0x01b1, 0x0144, 0x00f5, 0x00b7, 0x008a,
        0x0068, 0x004e, 0x003b, 0x002c, 0x5ae1, 0x484c, 0x3a0d, 0x2ef1,
        0x261f, 0x1f33, 0x19a8, 0x1518, 0x1177, 0x0e74, 0x0bfb, 0x09f8,
        0x0861, 0x0706, 0x05cd, 0x04de, 0x040f, 0x0363, 0x02d4, 0x025c,
        0x01f8, 0x01a4, 0x0160, 0x0125, 0x00f6, 0x00cb, 0x00ab, 0x008f,
        0x5b12, 0x4d04, 0x412c, 0x37d8, 0x2fe8, 0x293c, 0x2379, 0x1edf,
        0x1aa9, 0x174e, 0x1424, 0x119c, 0x0f6b, 0x0d51, 0x0bb6, 0x0a40,
        0x5832, 0x4d1c, 0x438e, 0x3bdd, 0x34ee, 0x2eae, 0x299a, 0x2516,
        0x5570, 0x4ca9, 0x44d9, 0x3e22, 0x3824, 0x32b4, 0x2e17, 0x56a8,
        0x4f46, 0x47e5, 0x41cf, 0x3c3d, 0x375e, 0x5231, 0x4c0f, 0x4639,
        0x415e, 0x5627, 0x50e7, 0x4b85, 0x5597, 0x504f, 0x5a10, 0x5522,
        0x59eb
    };

    private static final int[] NMPS = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 13, 15, 16,
        17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32,
        33, 34, 35, 9, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
        49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 32,
        65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 48,
        81, 82, 83, 84, 85, 86, 87, 71, 89, 90, 91, 92, 93, 94, 86, 96,
        97, 98, 99, 100, 93, 102, 103, 104, 99, 106, 107, 103, 109, 107, 111, 109,
        111
    };

    private static final int[] NLPS = {
        1, 14, 16, 18, 20, 23, 25, 28, 30, 33, 35, 9, 10, 12, 15, 36,
        38, 39, 40, 42, 43, 45, 46, 48, 49, 51, 52, 54, 56, 57, 59, 60,
        62, 63, 32, 33, 37, 64, 65, 67, 68, 69, 70, 72, 73, 74, 75, 77,
        78, 79, 48, 50, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 61, 61,
        65, 80, 81, 82, 83, 84, 86, 87, 87, 72, 72, 74, 74, 75, 77, 77,
        80, 88, 89, 90, 91, 92, 93, 86, 88, 95, 96, 97, 99, 99, 93, 95,
        101, 102, 103, 104, 99, 105, 106, 107, 103, 105, 108, 109, 110, 111, 110, 112,
        112
    };

    private static final int[] SWITCH_STATES = {0, 14, 36, 64, 80, 88, 95, 105, 110, 112};

    private final int[] state = new int[1024];
    private final boolean[] mps = new boolean[1024];
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private long c = 0;
    private long a = 0x10000L;
    private int sc = 0;
    private int ct = 11;
    private int buffer = -1;

    /**
     * @param bmp the 62-byte BMP header (width at 18, height at 22, little-endian) and the rows,
     *            top row first, each padded to 32 bits, 1 = black
     */
    static byte[] encode(byte[] bmp) {
        int width = readInt(bmp, 18);
        int height = readInt(bmp, 22);
        int rowBytes = (width + 31) / 32 * 4;
        JbigEncoder encoder = new JbigEncoder();
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        // BIH: DL 0, D 0, P 1, XD, YD, L0 = YD (one stripe), MX 0, MY 0, order 0, options 0
        result.write(0);
        result.write(0);
        result.write(1);
        result.write(0);
        writeInt32(result, width);
        writeInt32(result, height);
        writeInt32(result, Math.max(height, 1));
        result.write(0);
        result.write(0);
        result.write(0);
        result.write(0);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = (pixel(bmp, rowBytes, width, x - 1, y - 2) << 9)
                        | (pixel(bmp, rowBytes, width, x, y - 2) << 8)
                        | (pixel(bmp, rowBytes, width, x + 1, y - 2) << 7)
                        | (pixel(bmp, rowBytes, width, x - 2, y - 1) << 6)
                        | (pixel(bmp, rowBytes, width, x - 1, y - 1) << 5)
                        | (pixel(bmp, rowBytes, width, x, y - 1) << 4)
                        | (pixel(bmp, rowBytes, width, x + 1, y - 1) << 3)
                        | (pixel(bmp, rowBytes, width, x + 2, y - 1) << 2)
                        | (pixel(bmp, rowBytes, width, x - 2, y) << 1)
                        | pixel(bmp, rowBytes, width, x - 1, y);
                encoder.encodeBit(cx, pixel(bmp, rowBytes, width, x, y));
            }
        }
        encoder.flush();
        byte[] sde = encoder.out.toByteArray();
        result.write(sde, 0, sde.length);
        // SDNORM ends the stripe
        result.write(0xFF);
        result.write(0x02);
        return result.toByteArray();
    }

    private static int pixel(byte[] bmp, int rowBytes, int width, int x, int y) {
        if (x < 0 || y < 0 || x >= width) {
            return 0;
        }
        int index = BMP_HEADER + y * rowBytes + (x >> 3);
        if (index >= bmp.length) {
            return 0;
        }
        return (bmp[index] >> (7 - (x & 7))) & 1;
    }

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16)
                | ((data[offset + 3] & 0xFF) << 24);
    }

    private static void writeInt32(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static boolean switches(int s) {
        for (int t : SWITCH_STATES) {
            if (t == s) {
                return true;
            }
        }
        return false;
    }

    // ENCODE with CODELPS / CODEMPS and RENORME of T.82 6.8
    private void encodeBit(int cx, int pix) {
        int s = state[cx];
        int lsz = LSZ[s];
        if ((pix == 1) != mps[cx]) {
            a -= lsz;
            if (a >= lsz) {
                c += a;
                a = lsz;
            }
            if (switches(s)) {
                mps[cx] = !mps[cx];
            }
            state[cx] = NLPS[s];
        } else {
            a -= lsz;
            if ((a & 0xFFFF8000L) != 0) {
                return;
            }
            if (a < lsz) {
                c += a;
                a = lsz;
            }
            state[cx] = NMPS[s];
        }
        do {
            a <<= 1;
            c <<= 1;
            ct--;
            if (ct == 0) {
                byteOut();
            }
        } while (a < 0x8000);
    }

    // BYTEOUT: holds back 0xFF bytes until a carry can no longer reach them
    private void byteOut() {
        long temp = c >> 19;
        if (temp > 0xFF) {
            if (buffer >= 0) {
                emit(buffer + 1);
            }
            for (; sc > 0; sc--) {
                out.write(0x00);
            }
            buffer = (int) (temp & 0xFF);
        } else if (temp == 0xFF) {
            sc++;
        } else {
            if (buffer >= 0) {
                emit(buffer);
            }
            for (; sc > 0; sc--) {
                emit(0xFF);
            }
            buffer = (int) temp;
        }
        c &= 0x7FFFFL;
        ct = 8;
    }

    // FLUSH: the value in the interval with most trailing zeros, then the remaining bytes
    private void flush() {
        long temp = (a - 1 + c) & 0xFFFF0000L;
        c = temp < c ? temp + 0x8000 : temp;
        c <<= ct;
        if ((c & 0xF8000000L) != 0) {
            if (buffer >= 0) {
                emit(buffer + 1);
            }
            if ((c & 0x7FFF800L) != 0) {
                for (; sc > 0; sc--) {
                    out.write(0x00);
                }
            }
        } else {
            if (buffer >= 0) {
                emit(buffer);
            }
            for (; sc > 0; sc--) {
                emit(0xFF);
            }
        }
        if ((c & 0x7FFF800L) != 0) {
            emit((int) ((c >> 19) & 0xFF));
            if ((c & 0x7F800L) != 0) {
                emit((int) ((c >> 11) & 0xFF));
            }
        }
    }

    // an 0xFF data byte is followed by a stuffed 0x00 so that it is not read as a marker
    private void emit(int b) {
        out.write(b);
        if ((b & 0xFF) == 0xFF) {
            out.write(0x00);
        }
    }
}
