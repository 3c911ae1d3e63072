package com.landicorp.bluetooth;

/**
 * Delivers a data frame that arrived while sending in duplex mode.
 */
class ReceiveDuplexDataThread extends CtrlNotifier {
    private final byte[] data;

    ReceiveDuplexDataThread(CtrlThreadHandler owner, byte[] data) {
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
