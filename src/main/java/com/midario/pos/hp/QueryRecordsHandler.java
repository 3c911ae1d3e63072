/*
 * Handles every message alike, whatever its code, by redrawing the withdraw records list from its
 * adapter's current data.
 */
package com.midario.pos.hp;

import android.os.Handler;
import android.os.Message;

class QueryRecordsHandler extends Handler {

    final QueryWithdrawRecordsActivity activity;

    QueryRecordsHandler(QueryWithdrawRecordsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.withdrawAdapter.notifyDataSetChanged();
    }

}
