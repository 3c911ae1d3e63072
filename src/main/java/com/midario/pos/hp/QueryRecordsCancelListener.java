/*
 * Cancel button handler on the withdraw records screen; it only closes the dialog.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class QueryRecordsCancelListener implements
        DialogInterface.OnClickListener {

    final QueryWithdrawRecordsActivity activity;

    QueryRecordsCancelListener(QueryWithdrawRecordsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
