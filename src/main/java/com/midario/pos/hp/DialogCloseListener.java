/*
 * Dialog button that only dismisses the dialog, with no further effect on TransferSuccessed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {

    final TransferSuccessed activity;

    DialogCloseListener(TransferSuccessed activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
