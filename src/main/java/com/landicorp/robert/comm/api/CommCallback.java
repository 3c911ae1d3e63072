package com.landicorp.robert.comm.api;

/**
 * Events of one link: a data frame, a message ('M') frame, an error (timeouts included), the end
 * of the link, a cancel the reader confirmed, and the acknowledgement of a sent frame.
 */
public interface CommCallback {
    void onReceive(byte[] data);

    void onProgress(byte[] data);

    void onError(int code, String message);

    void onClose();

    void onCancel();

    /** The reader acknowledged the frame; the reply follows as onReceive. */
    default void onSent() {
    }
}
