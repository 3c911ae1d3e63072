/*
 * Carries a response payload byte array, kept by reference, next to an AuthResult field; both
 * start null.
 */
package com.landicorp.android.transaction.model;

public class ResponseData {
    private AuthResult result = null;
    private byte[] payload = null;

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
