package com.b.a.a;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Data link over a connected socket: reads on its own thread and hands every chunk to the owner;
 * writes go straight to the socket.
 */
class LogUtil extends Thread {
    private final ConnectionOwner owner;
    private final BluetoothSocket socket;
    private final InputStream in;
    private final OutputStream out;
    private volatile boolean closed = false;

    LogUtil(ConnectionOwner owner, BluetoothSocket socket) throws IOException {
        super("bt-link");
        this.owner = owner;
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                if (n > 0) {
                    owner.onReceived(buffer, n);
                }
            }
        } catch (IOException e) {
            // closed or broken link
        }
        if (!closed) {
            owner.onLinkLost();
        }
    }

    void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
