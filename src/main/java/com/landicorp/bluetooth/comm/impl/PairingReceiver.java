/*
 * Broadcast receiver that acts only for the device held in manager.pairingDevice. On a pairing
 * request it answers with manager.defaultPin, and once the bond state leaves BONDING it opens
 * manager.pairCondition so that a thread blocked on it resumes.
 */
package com.landicorp.bluetooth.comm.impl;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landicorp.bluetooth.BluetoothLog;

/**
 * Answers the pairing request of the device being opened with the default PIN, and wakes the open
 * when bonding ends.
 */
class PairingReceiver extends BroadcastReceiver {
    final BluetoothCommManager manager;

    PairingReceiver(BluetoothCommManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A null extra or another device's broadcast returns here, so bonding of unrelated devices
        // never touches manager state.
        if (device == null || !device.equals(manager.pairingDevice)) {
            return;
        }
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            BluetoothLog.debug("BluetoothCommManager", "pairing request, pin=" + manager.defaultPin);
            device.setPin(manager.defaultPin.getBytes());
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            // BONDED and BOND_NONE both release the waiter, so failure wakes it as well as
            // success; BOND_NONE is also the default when the extra is absent.
            if (state != BluetoothDevice.BOND_BONDING && manager.pairCondition != null) {
                manager.pairCondition.open();
            }
        }
    }
}
