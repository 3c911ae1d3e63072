package com.landicorp.card.protocol;

/**
 * Device information read from the reader. The tagXX fields hold the text of tags FFXX (FF69 and
 * FF6A as raw bytes); message and prompt are the texts passed on to prompt callbacks.
 */
public class ErrorInfo {
    public String message;
    public String prompt;
    public String tag1E;
    public String tag21;
    public String tag22;
    public String tag26;
    public String tag27;
    public String tag28;
    public String tag29;
    public String tag2A;
    public String tag76;
    public byte[] tag69;
    public byte[] tag6A;
}
