/*
 * Maps the public CommunicationManager calls onto abstract device primitives that each link
 * subclass supplies. Each of open, connect, send, close, disconnect, download and isConnected
 * forwards to exactly one primitive. Status codes and the open state therefore come entirely from
 * the subclass.
 */
package com.landicorp.robert.comm.api;

import com.landicorp.bluetooth.DownloadListener2;

import java.util.List;

/**
 * Base of the link implementations: the API calls go to the open/exchange/close primitives.
 */
public abstract class CommunicationManagerBase extends CommunicationManager {
    /** Called at the start of each open; the base keeps no state across links. */
    public static void resetCommunication() {
    }

    public abstract int openDevice2(String identifier);

    public abstract int openDeviceWithCallback(String identifier, CommCallback callback, CommMode mode);

    public abstract int exchangeDataWithCallback(List<Byte> data, long timeout, CommCallback callback);

    public abstract void downLoad(String filePath, DownloadListener2 listener);

    public abstract int cancelExchange();

    public abstract void closeDevice();

    public abstract boolean isOpen();

    @Override
    public int open(String identifier) {
        return openDevice2(identifier);
    }

    @Override
    public int connect(String identifier, CommunicationCallback callback, ConnectListener listener) {
        // Always opens in MODE_DUPLEX; the callback is passed on as a CommCallback, which
        // CommunicationCallback extends.
        return openDeviceWithCallback(identifier, callback, CommMode.MODE_DUPLEX);
    }

    @Override
    public int send(List<Byte> data, int timeout, CommunicationCallback callback) {
        // The int timeout widens to long with no change of value.
        return exchangeDataWithCallback(data, timeout, callback);
    }

    @Override
    public void close() {
        closeDevice();
    }

    /** Stops the exchange in progress. */
    @Override
    public void disconnect() {
        // The status code from cancelExchange is dropped, since disconnect returns nothing.
        cancelExchange();
    }

    @Override
    public void download(String filePath, DownloadListener2 listener) {
        downLoad(filePath, listener);
    }

    @Override
    public boolean isConnected() {
        return isOpen();
    }
}
