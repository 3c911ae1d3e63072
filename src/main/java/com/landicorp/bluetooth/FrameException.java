package com.landicorp.bluetooth;

/**
 * A malformed frame byte; the code tells which part was wrong (-1 STX, -2 length, -3 type, -4 LRC,
 * -5 ETX).
 */
public class FrameException extends Exception {
    private int errorCode;

    public FrameException(String message) {
        super(message);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
