/*
 * Plain holder for a frame's header and body byte arrays; both start null, and the setters keep
 * the caller's arrays without copying.
 */
package com.landicorp.android.transaction.model;

public class Frame {
    private byte[] header;
    private byte[] body;

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public byte[] getHeader() {
        return header;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

}
