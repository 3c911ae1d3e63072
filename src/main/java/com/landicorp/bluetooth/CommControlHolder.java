/*
 * Runs a looper on its own daemon thread, so every message posted to dataHandler is handled in
 * order on this single thread.
 */
package com.landicorp.bluetooth;

import android.os.Looper;

import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

/**
 * Looper thread of the link handler; its handler becomes BluetoothCommManager.dataHandler.
 */
public class CommControlHolder extends Thread {
    public final BluetoothCommManager manager;

    public CommControlHolder(BluetoothCommManager manager) {
        super("BluetoothCtrlThread");
        this.manager = manager;
        setDaemon(true);
    }

    @Override
    public void run() {
        Looper.prepare();
        // dataHandler stays null until this line runs, and the code that posts to it checks for
        // null first.
        BluetoothCommManager.dataHandler = new CtrlThreadHandler(this);
        Looper.loop();
    }
}
