/*
 * Dialog button that just dismisses the dialog and changes nothing on the TransferSuccessed
 * screen.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final TransferSuccessed activity;

    DialogDismissListener(TransferSuccessed activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
