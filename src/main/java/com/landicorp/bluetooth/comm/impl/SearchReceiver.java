/*
 * Handles discovery broadcasts. Each ACTION_FOUND that carries a device becomes a DeviceInfo for
 * manager.searchListener, and ACTION_DISCOVERY_FINISHED sets manager.searchState back to NOTSTART
 * before telling the listener the search ended.
 */
package com.landicorp.bluetooth.comm.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.k;

/**
 * Passes the devices found by discovery to the search listener, and the end of discovery.
 */
class SearchReceiver extends BroadcastReceiver {
    final BluetoothCommManager manager;

    SearchReceiver(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Found devices are dropped, not queued, while no listener is registered.
            if (device != null && manager.searchListener != null) {
                DeviceInfo info = new DeviceInfo();
                info.a(k.BLUETOOTH);
                info.b(device.getAddress());
                info.a(device.getName());
                manager.searchListener.onDeviceFound(info);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
            // Reset before the callback, so a listener that reads searchState already sees
            // NOTSTART; the reset happens even when no listener is set.
            manager.searchState = SearchState.NOTSTART;
            if (manager.searchListener != null) {
                manager.searchListener.onSearchFinished();
            }
        }
    }
}
