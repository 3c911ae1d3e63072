/*
 * Hands a received duplex data frame to the callback's onReceive on a new thread, and drops it
 * when no callback is set.
 */
package com.landicorp.bluetooth;

/**
 * Delivers a data frame received in duplex mode.
 */
class DuplexDataThread extends CtrlNotifier {
    private final byte[] data;

    DuplexDataThread(CtrlThreadHandler owner, byte[] data) {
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
