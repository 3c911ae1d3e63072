package com.landicorp.bluetooth;

/**
 * Position of the frame parser: STX, type, frame number, length, data, LRC, ETX.
 */
public enum FrameState {
    STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
}
