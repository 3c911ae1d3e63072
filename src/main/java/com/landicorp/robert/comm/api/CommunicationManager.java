package com.landicorp.robert.comm.api;

import android.content.Context;

import com.landicorp.bluetooth.DownloadListener2;
import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

import java.util.List;

/**
 * Link to a reader, chosen by its link type.
 */
public abstract class CommunicationManager {

    public static CommunicationManager getInstance(k channelType, Context context) {
        if (channelType == k.BLUETOOTH) {
            return BluetoothCommManager.getInstance2(context);
        }
        return null;
    }

    /** Opens in master/slave mode; 0 on success. */
    public abstract int open(String identifier);

    /** Opens in duplex mode, reporting to callback; 0 on success. */
    public abstract int connect(String identifier, CommunicationCallback callback, ConnectListener listener);

    /** Sends one data frame; the reply goes to callback. 0 when sent. */
    public abstract int send(List<Byte> data, int timeout, CommunicationCallback callback);

    public abstract void close();

    public abstract void disconnect();

    public abstract void download(String filePath, DownloadListener2 listener);

    public abstract boolean isConnected();
}
