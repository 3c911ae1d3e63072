package com.midario.pos.hp;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {

    final TransferSuccessed activity;

    ConfirmActionListener(TransferSuccessed activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only requests the fund index; dismiss is not called on the dialog here.
        activity.requestFundIndex();
    }
}
