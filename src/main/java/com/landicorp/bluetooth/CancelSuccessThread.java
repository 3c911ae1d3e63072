package com.landicorp.bluetooth;

/**
 * Reports that the reader confirmed the cancel.
 */
class CancelSuccessThread extends CtrlNotifier {

    CancelSuccessThread(CtrlThreadHandler owner) {
        super(owner);
    }

    @Override
    public void run() {
        if (owner.holder.manager.callback != null) {
            owner.holder.manager.callback.onCancel();
        }
    }
}
