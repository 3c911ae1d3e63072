/*
 * Sends one byte array over a Bluetooth 4 characteristic, one write per chunk, pacing writes on a
 * lock such as GattService.writeLock, which the write callback notifies.
 */
package com.bbpos.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Writes to the characteristic in chunks of at most 20 bytes; each chunk waits on the lock for the
 * write callback, or 1 s.
 */
final class BleWriter implements Transport {

    private static final int CHUNK_SIZE = 20;

    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;
    private final Object lock;

    BleWriter(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Object lock) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        // With a null lock a private object is used, which nothing else notifies, so every chunk
        // waits the full second.
        this.lock = lock != null ? lock : new Object();
    }

    @Override
    public void send(byte[] bytes) {
        // A 45-byte array goes out as chunks of 20, 20 and 5 bytes.
        for (int i = 0; i < bytes.length; i += CHUNK_SIZE) {
            byte[] chunk = new byte[Math.min(CHUNK_SIZE, bytes.length - i)];
            System.arraycopy(bytes, i, chunk, 0, chunk.length);
            // Writing while holding the lock makes a callback that syncs on the same lock wait
            // until wait releases it, so its notify cannot come before the wait begins.
            synchronized (lock) {
                characteristic.setValue(chunk);
                gatt.writeCharacteristic(characteristic);
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    // An interrupt abandons the chunks not yet written.
                    return;
                }
            }
        }
    }
}
