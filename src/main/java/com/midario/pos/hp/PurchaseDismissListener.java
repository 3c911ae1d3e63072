/*
 * Dialog button handler for the purchase screen that only closes the dialog, leaving the purchase
 * unsent.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class PurchaseDismissListener implements DialogInterface.OnClickListener {

    final PurchaseFundActivity activity;

    PurchaseDismissListener(PurchaseFundActivity activity) {
       this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        
    }

}
