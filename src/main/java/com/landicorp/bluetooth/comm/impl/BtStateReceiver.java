package com.landicorp.bluetooth.comm.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Wakes an open that switched the adapter on, once the adapter is on (or failed to come on).
 */
class BtStateReceiver extends BroadcastReceiver {
    final BluetoothCommManager manager;

    BtStateReceiver(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            manager.bluetoothOn = true;
            manager.enableCondition.open();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            manager.bluetoothOn = false;
            manager.enableCondition.open();
        }
    }
}
