/*
 * Each read is copied into a fresh array and posted to the manager's unpackHandler, with what set
 * to 0, the byte count in arg1 and the bytes in obj. The static readBlockFlag is true only while a
 * read is blocked. cancel sets the cancelled flag before it closes the socket, so a read that then
 * fails ends the loop without the lost-link report. write sends its bytes straight to the socket
 * output and flushes them, and it only logs a failure.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Owns the connected socket: reads its input and hands each chunk to the unpack handler, and
 * writes encoded frames. A read failure that was not asked for is reported as a lost link (20).
 */
public class ExchangeThread extends Thread {
    private static final String TAG = "BluetoothCommManager";

    private final BluetoothCommManager manager;
    private final BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    private volatile boolean cancelled = false;

    public ExchangeThread(BluetoothCommManager manager, BluetoothSocket socket) {
        super("BluetoothExchangeThread");
        this.manager = manager;
        this.socket = socket;
        setDaemon(true);
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            BluetoothLog.error(TAG, "socket streams not available", e);
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        // If the streams could not be obtained, in is null, so the loop never runs and the lost
        // link is reported at once.
        while (!cancelled && in != null) {
            int len;
            try {
                BluetoothCommManager.readBlockFlag = true;
                len = in.read(buffer);
                BluetoothCommManager.readBlockFlag = false;
            } catch (IOException e) {
                // The flag is cleared on failure too, so it does not stay set after a read ends
                // with an error.
                BluetoothCommManager.readBlockFlag = false;
                len = -1;
            }
            // Both end of stream (-1) and a read IOException end the loop.
            if (len < 0) {
                break;
            }
            // A new array is made for each chunk, because buffer is reused by the next read while
            // the handler may still hold the message.
            byte[] chunk = new byte[len];
            System.arraycopy(buffer, 0, chunk, 0, len);
            BluetoothLog.debug(TAG, "read " + len + " bytes");
            Handler handler = manager.unpackHandler;
            if (handler != null) {
                Message msg = handler.obtainMessage(0, len, 0, chunk);
                msg.sendToTarget();
            }
        }
        if (!cancelled) {
            BluetoothLog.info(TAG, "ExchangeThread--connection lost");
            if (BluetoothCommManager.dataHandler != null) {
                Message msg = BluetoothCommManager.dataHandler.obtainMessage();
                msg.arg1 = 20;
                msg.obj = null;
                msg.sendToTarget();
            }
        }
    }

    public void write(byte[] data) {
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            BluetoothLog.error(TAG, "write failed", e);
        }
    }

    public void cancel() {
        cancelled = true;
        try {
            socket.close();
        } catch (IOException e) {
            BluetoothLog.error(TAG, "close of socket failed", e);
        }
    }
}
