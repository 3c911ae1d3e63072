/*
 * Receives Bluetooth discovery broadcasts for the device list. Each found device whose name
 * contains the wanted model becomes a DeviceInfo of type BLUETOOTH and is offered to the list; the
 * end of discovery is only logged.
 */
package com.midario.card.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.midario.pos.hp.StringResourceIds;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.k;

class DiscoveryReceiver extends BroadcastReceiver {
    final BluetoothDeviceListView owner;

    DiscoveryReceiver(BluetoothDeviceListView owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String name = device.getName();

            // A nameless device gets the localized unknown-device label, so it passes the model
            // filter below only if that label contains the model string.
            if (TextUtils.isEmpty(name)) {
                name = owner.context.getString(StringResourceIds.unknown_device);
            }
            if (!name.contains(owner.deviceModel)) {
                return;
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            //设备类型
            deviceInfo.a(k.BLUETOOTH);
            //蓝牙设备地址
            deviceInfo.b(device.getAddress());

            // A name ending in LE is not copied into the DeviceInfo; this check reads the device's
            // own name, not the label substituted above.
            if (!device.getName().endsWith("LE")) {
                deviceInfo.a(device.getName());
            }
            // owner.devices gets the device only when the adapter took its row, so both stay aligned.
            int rows = owner.adapter.getCount();
            owner.addDevice(deviceInfo);
            if (owner.adapter.getCount() > rows) {
                owner.devices.add(device);
            }

        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            owner.onDiscoveryComplete();
        }
    }
}
