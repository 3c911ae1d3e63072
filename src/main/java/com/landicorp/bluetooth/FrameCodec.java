package com.landicorp.bluetooth;

/**
 * Builds frames and keeps the outgoing frame number. Each encoded frame takes the current number,
 * and the number then moves on by 8 (16-bit wrap); the peer acknowledges a frame with its number
 * plus 1.
 */
public class FrameCodec {
    private static final int FRAME_NUMBER_STEP = 8;

    private static int frameNumber = 0;

    /**
     * Sets the first frame number. The frame size and the other two values are fixed on this link
     * (data goes out whole in one frame), so they are not kept.
     */
    public static synchronized void configure(int maxLength, short number, short reserved, byte version) {
        frameNumber = number & 0xFFFF;
    }

    public static synchronized int getFrameNumber() {
        return frameNumber;
    }

    public static synchronized void setFrameNumber(short number) {
        frameNumber = number & 0xFFFF;
    }

    public static synchronized Frame encode(CommData data) {
        Frame frame = new Frame();
        frame.setType(data.getCommand());
        frame.setFrameNumber(frameNumber);
        frame.setLength((short) data.getData().size());
        frame.setData(data.getData());
        byte lrc = data.getCommand();
        lrc ^= (byte) (frameNumber >> 8);
        lrc ^= (byte) frameNumber;
        lrc ^= (byte) (data.getData().size() >> 8);
        lrc ^= (byte) data.getData().size();
        for (Byte b : data.getData()) {
            lrc ^= b;
        }
        frame.setLrc(lrc);
        data.setFrameNumber(frameNumber);
        frameNumber = (frameNumber + FRAME_NUMBER_STEP) & 0xFFFF;
        return frame;
    }
}
