package com.landicorp.device.util;

/**
 * Thrown by TlvParser.parseNext when the stream holds no further entry.
 */
public class TlvEndException extends Exception {
    public TlvEndException() {
        super();
    }
}
