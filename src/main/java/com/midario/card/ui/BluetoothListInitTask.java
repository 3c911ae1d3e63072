/*
 * Deferred task that builds the Bluetooth model list on its SwiperSelectView when run.
 */
package com.midario.card.ui;

class BluetoothListInitTask implements Runnable {
    final SwiperSelectView owner;

    BluetoothListInitTask(SwiperSelectView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.initBluetoothList();
    }
}
