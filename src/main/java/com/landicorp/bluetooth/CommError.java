package com.landicorp.bluetooth;

/**
 * An error of the link, with the codes it reports to CommCallback.onError.
 */
public class CommError {
    /** The exchange got no answer in time. */
    public static final int TIMEOUT = 0x0003;
    /** The link is not open or was lost. */
    public static final int NOT_OPEN = 0x0010;
    public static final int OPEN_FAILED = 0x0011;
    /** The reader did not acknowledge the frame. */
    public static final int SEND_FAILED = 0x0012;
    /** A frame the link cannot take at this point. */
    public static final int RECV_ERROR = 0x0013;
    /** The reader did not confirm a cancel. */
    public static final int CANCEL_FAILED = 13;

    private int code;
    private int subCode;
    private final String message;

    public CommError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }
}
