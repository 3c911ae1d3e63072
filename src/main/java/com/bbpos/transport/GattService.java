package com.bbpos.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * The GATT callback of a Bluetooth 4 link: passes notified characteristic values to the BleReader and
 * wakes the BleWriter waiting on writeLock once a write is done.
 */
public class GattService extends BluetoothGattCallback {

    BleReader reader;
    final Object writeLock = new Object();

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        BleReader current = reader;
        if (current != null) {
            current.onData(characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
    }
}
