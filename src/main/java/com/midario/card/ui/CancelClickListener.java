/*
 * Cancel-button handler for the Bluetooth device list; it only notifies the owner's listener, if
 * one is set, and does not stop discovery.
 */
package com.midario.card.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final BluetoothDeviceListView owner;

    CancelClickListener(BluetoothDeviceListView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onCancel();
        }
    }
}
