/*
 * Confirm button of the purchase dialog: it reads the typed amount and submits it as a purchase.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import com.midario.framework.HpLog;

class ConfirmPurchaseListener implements DialogInterface.OnClickListener {

    final PurchaseFundActivity activity;

    ConfirmPurchaseListener(PurchaseFundActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null amountText throws NullPointerException, and non-numeric text throws
        // NumberFormatException, before anything is submitted.
        double money =Double.parseDouble(activity.amountText); 
        HpLog.logInfo("PurchaseFundActivity","money:-------- " + money);
        activity.submitPurchase(money);
    }

}
