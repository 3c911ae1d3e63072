/*
 * Cancel button handler for the bill query screen; it only closes the dialog.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class QueryBillsCancelListener implements DialogInterface.OnClickListener {
    
    final QueryBills bills;

    QueryBillsCancelListener(QueryBills bills) {
        this.bills = bills;
    }
    
    
    @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();
            
        }

}
