package com.landicorp.bluetooth.comm.impl;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * On the main looper: message 1 fetches the default adapter and wakes the constructor waiting on
 * connectLock.
 */
class ConnectHandler extends Handler {
    final BluetoothCommManager manager;

    ConnectHandler(BluetoothCommManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            synchronized (manager.connectLock) {
                manager.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                manager.connectLock.notifyAll();
            }
        }
    }
}
