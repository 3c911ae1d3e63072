/*
 * Stores a Bluetooth socket, a LogUtil link and an int state, starting at 0, for its
 * ConnectionOwner; the setters only store values.
 */
package com.b.a.a;

import android.bluetooth.BluetoothSocket;

class SocketHelper {
    private BluetoothSocket socket;
    private LogUtil dataLink;
    private int state;
    final ConnectionOwner owner;

    SocketHelper(ConnectionOwner connectionOwner) {
        owner = connectionOwner;
        state = 0;
    }

    /**
     * Returns the stored link; the socket argument is not used.
     */
    public LogUtil getDataLink(BluetoothSocket socket) {
        return dataLink;
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected void setDataLink(LogUtil dataLink) {
        this.dataLink = dataLink;
    }

    protected void setSocket(BluetoothSocket socket) {
        this.socket = socket;
    }
}
