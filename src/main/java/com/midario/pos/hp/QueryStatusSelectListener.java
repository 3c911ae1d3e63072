/*
 * Maps the bill status spinner to the status code used for bill queries.
 */
package com.midario.pos.hp;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.log.Logger;

class QueryStatusSelectListener implements AdapterView.OnItemSelectedListener {

    final QueryBills bills;

    QueryStatusSelectListener(QueryBills bills) {
        this.bills = bills;
    }
    
    @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                long id) {
            Logger.error("queryBills========","position:" + position);
            // Positions 0 to 3 become "00" to "03", so position 2 sets "02". Any other position
            // keeps the previous status, and clearing the selection changes nothing.
            if (position == 0) {
                bills.status = "00";
            } else if (position == 1) {
                bills.status = "01";
            }else if (position == 2) {
                bills.status = "02";
            }else if (position == 3) {
                bills.status = "03";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

}
