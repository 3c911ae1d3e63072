package com.landicorp.bluetooth.comm.impl;

import android.os.Message;

import com.landicorp.bluetooth.BluetoothLog;

import java.util.TimerTask;

/**
 * Fires when an exchange got no reply in time: posts code 14 (wait data timeout) to the link
 * handler.
 */
class ExchangeTimeoutTask extends TimerTask {
    static final int WAIT_DATA_TIMEOUT = 14;

    final BluetoothCommManager manager;

    ExchangeTimeoutTask(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BluetoothLog.debug("BluetoothCommManager", "wait data timeout");
        if (BluetoothCommManager.dataHandler != null) {
            Message msg = BluetoothCommManager.dataHandler.obtainMessage();
            msg.arg1 = WAIT_DATA_TIMEOUT;
            msg.obj = null;
            msg.sendToTarget();
        }
    }
}
