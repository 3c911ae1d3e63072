package com.landicorp.bluetooth;

import android.os.Message;

import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

import java.util.TimerTask;

/**
 * Fires when a sent frame got no ACK in time: posts code 13 to the link handler, which resends or
 * gives up.
 */
public class AckTimeoutTask extends TimerTask {
    public static final int ACK_TIMEOUT = 13;

    final BluetoothCommManager manager;

    public AckTimeoutTask(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        BluetoothLog.debug("BluetoothCommManager", "wait ack timeout");
        if (BluetoothCommManager.dataHandler != null) {
            Message msg = BluetoothCommManager.dataHandler.obtainMessage();
            msg.arg1 = ACK_TIMEOUT;
            msg.obj = null;
            msg.sendToTarget();
        }
    }
}
