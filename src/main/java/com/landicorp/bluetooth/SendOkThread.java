package com.landicorp.bluetooth;

/**
 * Reports that the reader acknowledged the sent frame.
 */
class SendOkThread extends CtrlNotifier {

    SendOkThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (owner.holder.manager.callback != null) {
            owner.holder.manager.callback.onSent();
        }
    }
}
