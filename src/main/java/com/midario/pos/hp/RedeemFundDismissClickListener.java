/*
 * Closes the dialog whose button was pressed and does nothing else; onClick does not use the
 * stored activity.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class RedeemFundDismissClickListener implements DialogInterface.OnClickListener {

    final RedeemFundActivity activity;

    RedeemFundDismissClickListener(RedeemFundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
