/*
 * Handles a tap on a discovered device. It records the device as the selection and stores it in
 * DeviceLookup. For three models it also puts the raw BluetoothDevice on the application, then
 * notifies the listener.
 */
package com.midario.card.ui;

import android.view.View;
import android.widget.AdapterView;

import com.midario.framework.swiper.bluetooth.DeviceLookup;
import com.midario.pos.hp.ZZTApplication;
import com.midario.zztong.hp.log.Logger;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final BluetoothDeviceListView owner;

    DeviceItemClickListener(BluetoothDeviceListView owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.selectedDevice = owner.adapter.getDevice(position);
        Logger.info("yl", "setDeviceInfo 1" + owner.selectedDevice);
        DeviceLookup.getInstance(owner.context).setDeviceInfo(owner.selectedDevice);
        Logger.info("yl", "setDeviceInfo 2" + owner.selectedDevice);

        if ("M368".equals(owner.deviceModel)) {
            // Uses position to index devices, which relies on that list staying row-aligned with
            // the adapter.
            ZZTApplication.getAppInstance().bluetoothDevice = owner.devices.get(position);
        } else if ("M188".equals(owner.deviceModel)) {
            ZZTApplication.getAppInstance().bluetoothDevice = owner.devices.get(position);
        } else if ("M1218".equals(owner.deviceModel)) {
            ZZTApplication.getAppInstance().bluetoothDevice = owner.devices.get(position);
        }

        if (owner.listener != null) {
            // The address from b() is passed both as the address and as the devdriver argument.
            owner.listener.onDeviceSelected(owner.selectedDevice.a(), owner.selectedDevice.b(), owner.selectedDevice.c(),
                    owner.selectedDevice.b());
        }
    }
}
