package com.bbpos.transport;

import java.io.ByteArrayOutputStream;

final class Packet {

    private byte[] header;
    private byte type;
    private byte sequence;
    private byte[] payload;
    private boolean chained;

    /**
     * The standard packet constructor
     */
    protected Packet(byte[] header, byte type, byte sequence, byte[] payload) {
        this.header = header;
        this.type = type;
        this.sequence = sequence;
        this.payload = payload;

        if ((header[1] & 0x01) == 1) {
            chained = true;
        }
    }

    /**
     * The decoder constructor
     */
    protected Packet(byte[] data) {
        // Set the header
        this.header = new byte[2];
        System.arraycopy(data, 0, this.header, 0, this.header.length);

        this.type = (byte) ((((int) data[2]) >> 6) & 0x03);
        this.sequence = (byte) (data[2] & 0x0F);

        // Setup the payload
        this.payload = new byte[(((int) data[3]) & 0x0FF) << 8 | (((int) data[4]) & 0x0FF)];
        System.arraycopy(data, 5, this.payload, 0, this.payload.length);

        if ((this.header[1] & 0x01) == 1) {
            chained = true;
        }
    }

    /**
     * A setter to set the sequence
     *
     * @param sequence the sequence to set
     */
    protected final void setSequence(byte sequence) {
        this.sequence = sequence;
    }

    /**
     * A getter for the header
     *
     * @return the header
     */
    protected final byte[] getHeader() {
        return header;
    }

    /**
     * A getter for the type
     *
     * @return the type
     */
    protected final byte getType() {
        return type;
    }

    /**
     * A getter for the sequence
     *
     * @return the sequence
     */
    protected final byte getSequence() {
        return sequence;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    protected final Object clone() {
        return copy();
    }

    /**
     * A getter for the payload
     *
     * @return the payload
     */
    protected final byte[] getPayload() {
        return payload;
    }

    protected final boolean isChained() {
        return chained;
    }

    /**
     * Converts the object into byte form
     *
     * @return the contents of the packet as bytes
     */
    protected final byte[] toBytes() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        // Add all the fields
        data.write(header, 0, header.length);
        data.write(((type & 0x003) << 6) | (sequence & 0x00F));

        // Add the length and data
        if (this.payload != null) {
            data.write((payload.length >> 8) & 0xFF);
            data.write(payload.length & 0xFF);
            data.write(payload, 0, payload.length);
        } else {
            data.write(0);
            data.write(0);
        }

        // Add the checksum
        byte checksum = Checksum.checksum(data.toByteArray());
        data.write(checksum);

        return data.toByteArray();
    }

    /**
     * Copies the entire Packet object and return the copy as a return type
     *
     * @return a copy of itself
     */
    protected final Packet copy() {
        byte[] tempHeader = new byte[header.length];
        System.arraycopy(header, 0, tempHeader, 0, tempHeader.length);

        byte[] tempPayload = null;
        if (payload != null) {
            tempPayload = new byte[payload.length];
            System.arraycopy(payload, 0, tempPayload, 0, tempPayload.length);
        }

        return new Packet(tempHeader, type, sequence, tempPayload);
    }
}
