/*
 * Forwards a message frame seen during a master/slave exchange to onProgress rather than
 * onReceive, on its own thread, when a callback is set.
 */
package com.landicorp.bluetooth;

/**
 * Delivers a message frame during a master/slave exchange.
 */
class MasterSlaveNoExchangeDataThread extends CtrlNotifier {
    private final byte[] data;

    MasterSlaveNoExchangeDataThread(CtrlThreadHandler owner, byte[] data) {
        super(owner);
        this.data = data;
    }

    @Override
    public void run() {
        if (owner.holder.manager.callback != null) {
            owner.holder.manager.callback.onProgress(data);
        }
    }
}
