/*
 * Cancel button of the notice delete prompt: it closes the dialog and leaves the notice in place.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final NoticeLongClickListener parent;

    CancelDialogListener(NoticeLongClickListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
