package com.midario.pos.hp;

import android.content.DialogInterface;

class ConfirmRepeatListener implements DialogInterface.OnClickListener {

    final TransferSuccessed activity;

    ConfirmRepeatListener(TransferSuccessed activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same effect as ConfirmActionListener: only the fund index is requested.
        activity.requestFundIndex();
    }
}
