/*
 * Reads the amount text held on RedeemFundActivity and requests a redemption of that amount when
 * the dialog button is pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class RedeemFundAmountClickListener implements DialogInterface.OnClickListener {

    final RedeemFundActivity activity;

    RedeemFundAmountClickListener(RedeemFundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int which) {
        // parseDouble throws on null or non-numeric text, and nothing here catches it.
        double amount = Double.parseDouble(activity.redeemAmountText);
        activity.requestRedemption(amount);
    }

}
