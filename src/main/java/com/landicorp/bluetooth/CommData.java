package com.landicorp.bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of one frame: its type letter (P parameter, S shutdown, A ack, N nak, M message, D
 * data, C cancel), data and frame number.
 */
public class CommData {
    private final byte command;
    private final List<Byte> data;
    private int frameNumber;

    public CommData(byte command, List<Byte> data) {
        this.command = command;
        this.data = data == null ? new ArrayList<Byte>() : data;
    }

    public byte getCommand() {
        return command;
    }

    public List<Byte> getData() {
        return data;
    }

    public int getFrameNumber() {
        return frameNumber;
    }

    public void setFrameNumber(int frameNumber) {
        this.frameNumber = frameNumber;
    }
}
