/*
 * Listener for a file download: onProgress reports frames done against the total, and onError
 * carries one of the codes 1 to 12 declared here.
 */
package com.landicorp.bluetooth;

/**
 * Progress and result of a file download to the reader.
 */
public interface DownloadListener2 {
    int ERROR_NOT_OPEN = 1;
    int ERROR_BUSY = 2;
    int ERROR_FILE = 3;
    int ERROR_FILE_TYPE = 4;
    int ERROR_SEND = 5;
    int ERROR_TIMEOUT = 6;
    int ERROR_DEVICE = 7;
    int ERROR_REPLY = 8;
    int ERROR_CRC = 9;
    int ERROR_SUSPENDED = 10;
    int ERROR_INCOMPLETE = 11;
    int ERROR_LINK = 12;

    void onProgress(int finishedFrames, int totalFrames);

    void onSuccess();

    void onError(int code, String message);
}
