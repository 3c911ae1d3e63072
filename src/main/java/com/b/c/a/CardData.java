/*
 * Holds the fields of one card reply as a parser sets them. The setters store the given value or
 * array reference, and the data fields are read back through getters. The length fields, rawData
 * and field53 are stored without a getter.
 */
package com.b.c.a;

/**
 * The fields of a card reply, in frame order.
 */
public class CardData {
    /**
     * The whole reply as passed to setRawData.
     */
    private byte[] rawData;
    /**
     * Read back through getResultCode, not a getter of its own name.
     */
    private byte ackResult;
    /**
     * Returned by both getTrackFlags and getTrackConfig.
     */
    private byte[] trackConfig;
    /**
     * Read back through getCardType.
     */
    private byte icFlag;
    /**
     * Held as a signed byte, so a stored length above 127 reads negative unless masked with 0xff.
     */
    private byte trackDataLength;
    private byte[] trackData;
    /**
     * An int, unlike most length fields here, so it is not limited to one byte.
     */
    private int maskedTrackLength;
    /**
     * In HAN_YIN replies this field carries the random number.
     */
    private byte[] maskedTrack;
    /**
     * Lengths of the encrypted tracks, kept apart from trackLengths.
     */
    private byte[] cipherTrackLengths;
    private byte[] trackLengths;
    private byte[] expiryDate;
    /**
     * Signed byte, like the other one-byte lengths.
     */
    private byte accountLength;
    private byte[] account;
    private byte[] pan;
    private byte cardSequenceLength;
    private byte[] cardSequence;
    private byte[] field53;
    /**
     * An int, so the field 55 length may exceed one byte.
     */
    private int field55Length;
    private byte[] field55;
    /**
     * Signed byte giving the size of ksn.
     */
    private byte ksnLength;
    private byte[] ksn;
    private byte[] mac;
    private byte[] randomNumber;

    /** the reply's result code */
    public byte getResultCode() {
        // Reads ackResult.
        return ackResult;
    }

    /** the card type: 0x01 for a chip card */
    public byte getCardType() {
        // Reads icFlag.
        return icFlag;
    }

    /** the configuration bytes echoed by the reader */
    public byte[] getTrackFlags() {
        // Reads the same field as getTrackConfig.
        return trackConfig;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setAckResult(byte ackResult) {
        this.ackResult = ackResult;
    }

    /**
     * Returns the same array as getTrackFlags.
     */
    public byte[] getTrackConfig() {
        return trackConfig;
    }

    public void setTrackConfig(byte[] trackConfig) {
        this.trackConfig = trackConfig;
    }

    public void setIcFlag(byte icFlag) {
        this.icFlag = icFlag;
    }

    public void setTrackDataLength(byte trackDataLength) {
        this.trackDataLength = trackDataLength;
    }

    public byte[] getTrackData() {
        return trackData;
    }

    public void setTrackData(byte[] trackData) {
        this.trackData = trackData;
    }

    public void setMaskedTrackLength(int maskedTrackLength) {
        this.maskedTrackLength = maskedTrackLength;
    }

    public byte[] getMaskedTrack() {
        return maskedTrack;
    }

    public void setMaskedTrack(byte[] maskedTrack) {
        this.maskedTrack = maskedTrack;
    }

    public byte[] getCipherTrackLengths() {
        return cipherTrackLengths;
    }

    public void setCipherTrackLengths(byte[] cipherTrackLengths) {
        this.cipherTrackLengths = cipherTrackLengths;
    }

    public byte[] getTrackLengths() {
        return trackLengths;
    }

    public void setTrackLengths(byte[] trackLengths) {
        this.trackLengths = trackLengths;
    }

    public byte[] getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(byte[] expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setAccountLength(byte accountLength) {
        this.accountLength = accountLength;
    }

    public byte[] getAccount() {
        return account;
    }

    public void setAccount(byte[] account) {
        this.account = account;
    }

    public byte[] getPan() {
        return pan;
    }

    public void setPan(byte[] pan) {
        this.pan = pan;
    }

    public void setCardSequenceLength(byte cardSequenceLength) {
        this.cardSequenceLength = cardSequenceLength;
    }

    public byte[] getCardSequence() {
        return cardSequence;
    }

    public void setCardSequence(byte[] cardSequence) {
        this.cardSequence = cardSequence;
    }

    public void setField53(byte[] field53) {
        this.field53 = field53;
    }

    public void setField55Length(int field55Length) {
        this.field55Length = field55Length;
    }

    public byte[] getField55() {
        return field55;
    }

    public void setField55(byte[] field55) {
        this.field55 = field55;
    }

    public void setKsnLength(byte ksnLength) {
        this.ksnLength = ksnLength;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public byte[] getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(byte[] randomNumber) {
        this.randomNumber = randomNumber;
    }
}
