/*
 * Opens a detail screen for a tapped bill, chosen by the bill's order type. Order type 1 opens
 * TransferSuccessed, and types 0 and 2 open TransferFailure. Each screen receives the
 * TransactionInfo under the "bill" extra, and any other order type opens nothing.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.TransactionInfo;

class BillItemClickListener implements AdapterView.OnItemClickListener {

    final QueryBills bills;

    BillItemClickListener(QueryBills bills) {
        this.bills = bills;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The list row is one ahead of the bills index, so position 3 reads bills.get(2); this
        // assumes position is at least 1. The chosen index is stored back on QueryBills.
        bills.listPosition = position - 1;
        TransactionInfo info = (TransactionInfo) bills.bills.get(position - 1);
        if (1 == info.getOrderType()) {
            Log.e("==getImageUrl==", " " + info.getTime());
            Intent intent = new Intent(bills.owner, TransferSuccessed.class);
            intent.putExtra("bill", info);

            bills.owner.startActivity(intent);
        }
        else if (info.getOrderType() == 0) {
            Intent intent = new Intent(bills.owner, TransferFailure.class);
            intent.putExtra("bill", info);
            bills.owner.startActivity(intent);
        }
        else if (2 == info.getOrderType()) {
            Intent intent = new Intent(bills.owner, TransferFailure.class);
            intent.putExtra("bill", info);
            bills.owner.startActivity(intent);
        }
        
    }

}
