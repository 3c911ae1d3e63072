package com.b.c.a;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Logs the Bluetooth events the reader registers for: devices found, bonding, adapter state and a
 * lost link to the reader.
 */
class ScanReceiver extends BroadcastReceiver {
    final BluetoothCardReader reader;

    ScanReceiver(BluetoothCardReader reader) {
        this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        String address = device == null ? null : device.getAddress();
        reader.logger.info(intent.getAction() + " " + address);
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())
                && address != null && address.equals(reader.deviceAddress)) {
            reader.logger.warn("reader link lost");
        }
    }
}
