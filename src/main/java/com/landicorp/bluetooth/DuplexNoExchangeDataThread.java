/*
 * Passes a duplex message frame to the callback's onProgress rather than onReceive, on a new
 * thread; without a callback the frame is dropped.
 */
package com.landicorp.bluetooth;

/**
 * Delivers a message frame received in duplex mode.
 */
class DuplexNoExchangeDataThread extends CtrlNotifier {
    private final byte[] data;

    DuplexNoExchangeDataThread(CtrlThreadHandler owner, byte[] data) {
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
