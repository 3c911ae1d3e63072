/*
 * Holds one frame's fields as they were set and lays them out as bytes; it neither computes the
 * LRC nor checks the length against the data, and FrameCodec fills both in. toBytes always returns
 * the data size plus 8 bytes, and it writes the frame number and the length high byte first.
 */
package com.landicorp.bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * One link frame: STX 02, type, frame number (2 bytes), length (2 bytes), data, LRC, ETX 03. The
 * LRC is the XOR of the bytes from the type through the last data byte.
 */
public class Frame {
    private byte stx = 0x02;
    private byte type;
    private int frameNumber;
    private short length;
    private List<Byte> data = new ArrayList<Byte>();
    private byte lrc;
    private byte etx = 0x03;

    public void setStx(byte stx) {
        this.stx = stx;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public void setLength(short length) {
        this.length = length;
    }

    public short getLength() {
        return length;
    }

    public void setData(List<Byte> data) {
        this.data = data;
    }

    public List<Byte> getData() {
        return data;
    }

    public void setLrc(byte lrc) {
        this.lrc = lrc;
    }

    public byte getLrc() {
        return lrc;
    }

    public void setEtx(byte etx) {
        this.etx = etx;
    }

    public byte[] toBytes() {
        // A null data list is written as no data bytes, giving an 8-byte frame.
        int size = data == null ? 0 : data.size();
        byte[] out = new byte[size + 8];
        out[0] = stx;
        out[1] = type;
        // Example: frame number 0x0108 is written as bytes 01 08; only its low 16 bits are kept.
        out[2] = (byte) (frameNumber >> 8);
        out[3] = (byte) frameNumber;
        out[4] = (byte) (length >> 8);
        out[5] = (byte) length;
        for (int i = 0; i < size; i++) {
            out[6 + i] = data.get(i);
        }
        out[6 + size] = lrc;
        out[7 + size] = etx;
        return out;
    }
}
