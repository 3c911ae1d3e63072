/*
 * Mutable holder for a frame's header and body byte arrays plus a TransactionOutcome status. Every
 * field starts null, and the setters keep the caller's array reference without copying.
 */
package com.landicorp.android.transaction.model;

public class ExtendedFrame {
    private TransactionOutcome status = null;
    private byte[] header = null;
    private byte[] body = null;

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }


    public byte[] getHeader() {
        return header;
    }

}
