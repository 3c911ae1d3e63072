/*
 * Handles every message alike, whatever its code. It redraws the bill list, makes the list visible
 * and hides the progress dialog once results are in.
 */
package com.midario.pos.hp;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class QueryBillsHandler extends Handler {

    final QueryBills bills;

    QueryBillsHandler(QueryBills bills) {
        this.bills = bills;
    }
    
    @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bills.billsAdapter.notifyDataSetChanged();
            bills.billsListView.setVisibility(View.VISIBLE);
            bills.dismissProgressDialog();
        }

}
