/*
 * Dialog button handler for the bill query screen that closes the dialog.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class QueryBillsDismissListener implements DialogInterface.OnClickListener {
    final QueryBills bills;

    QueryBillsDismissListener(QueryBills bills) {
        this.bills = bills;
    }
    
    @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

}
