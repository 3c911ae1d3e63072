/*
 * Runnable posted by ResponseCheckListener to upload the signature again with the activity's
 * bitmap and phone.
 */
package com.midario.pos.hp;

class RefreshTransferTask implements Runnable {
    final ResponseCheckListener parent;

    RefreshTransferTask(ResponseCheckListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.uploadSignature(
                parent.activity.signatureBitmap,
                parent.activity.phone);

    }
}
