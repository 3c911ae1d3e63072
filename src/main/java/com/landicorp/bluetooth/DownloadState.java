package com.landicorp.bluetooth;

/**
 * Step of a firmware download, set by the link handler and read by the download loop.
 */
public enum DownloadState {
    DOWNLOAD_START, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_END, DOWNLOAD_ERROR, DOWNLOAD_TIMEOUT
}
