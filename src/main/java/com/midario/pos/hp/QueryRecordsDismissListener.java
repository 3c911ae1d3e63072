/*
 * Dialog button handler on the withdraw records screen that closes the dialog and does nothing
 * else.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class QueryRecordsDismissListener implements DialogInterface.OnClickListener {

    final QueryWithdrawRecordsActivity activity;

    QueryRecordsDismissListener(QueryWithdrawRecordsActivity activity) {
        this.activity = activity;
    }
    
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
