package com.b.c.a;

/**
 * A parsed reply: the result code and whatever parts the command returns.
 */
public class CommandResult {
    public byte resultCode;
    /** data part of the reply */
    public byte[] content;
    public byte[] responseData;
    public byte[] payload;
    public byte[] trailer;
    /** 20 bytes ahead of the payload in HAN_YIN read-card replies: the reader serial */
    public byte[] extraData;

    public byte[] trackConfig;
    public byte[] ksn;
    public byte[] trackData;
    public byte[] rawTrackData;
    public byte[] trackLengths;
    public byte[] encryptedTrackLengths;
    public byte[] randomNumber;
    public byte[] account;
    public byte[] cardNumber;
    public byte[] pan;
    public byte[] expiryDate;
    public byte[] mac;
    public byte cardType;
    public byte[] cardSequence;
    public byte[] field55;
}
