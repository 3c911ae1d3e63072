/*
 * Delivers the reply of a master/slave exchange to the callback's onReceive on its own thread;
 * nothing happens if no callback is set.
 */
package com.landicorp.bluetooth;

/**
 * Delivers the reply of a master/slave exchange.
 */
class MasterSlaveDataThread extends CtrlNotifier {
    private final byte[] data;

    MasterSlaveDataThread(CtrlThreadHandler owner, byte[] data) {
        super(owner);
        this.data = data;
    }

    @Override
    public void run() {
        if (owner.holder.manager.callback != null) {
            owner.holder.manager.callback.onReceive(data);
        }
    }
}
