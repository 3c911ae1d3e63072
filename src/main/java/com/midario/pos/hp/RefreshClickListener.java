/*
 * Dialog button that uploads the signature again, using the bitmap and phone held on
 * TransferSuccessed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class RefreshClickListener implements DialogInterface.OnClickListener {

    final TransferSuccessed activity;

    RefreshClickListener(TransferSuccessed activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.uploadSignature(activity.signatureBitmap,
                activity.phone);
    }
}
