/*
 * Thread with its own Looper whose handler, published in manager.unpackHandler, passes each
 * message's byte array and length to manager.unpackFrame. A FrameException is logged and
 * forwarded. Any other exception is rethrown, which ends this thread. unpackHandler stays unset
 * until run has prepared the looper, so nothing can be posted before then.
 */
package com.landicorp.bluetooth.comm.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.bluetooth.BluetoothLog;
import com.landicorp.bluetooth.FrameException;

/**
 * Looper thread that parses the bytes read from the socket (msg.obj, length in arg1) into frames.
 * A malformed frame is reported to the link handler as code 7.
 */
class UnpackDataThread extends Thread {
    static final int FRAME_FORMAT_ERROR = 7;

    final BluetoothCommManager manager;

    UnpackDataThread(BluetoothCommManager manager) {
        super("BluetoothUnpackThread");
        this.manager = manager;
        // Daemon, so this endless looper thread does not keep the JVM alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        Looper.prepare();
        manager.unpackHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    manager.unpackFrame((byte[]) msg.obj, msg.arg1);
                } catch (Exception e) {
                    if (!(e instanceof FrameException)) {
                        throw e;
                    }
                    BluetoothLog.info("BluetoothCommManager", "unpack failed: " + e.getMessage());
                    // With no link handler set, a malformed frame is only logged.
                    if (BluetoothCommManager.dataHandler != null) {
                        Message error = BluetoothCommManager.dataHandler.obtainMessage();
                        error.arg1 = FRAME_FORMAT_ERROR;
                        error.obj = null;
                        error.sendToTarget();
                    }
                }
            }
        };
        Looper.loop();
    }
}
