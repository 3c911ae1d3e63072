/*
 * Cancel button of the print prompt, which skips printing and runs the activity's back action.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class PrintCancelListener implements DialogInterface.OnClickListener {

    final PrintClickListener parent;

    PrintCancelListener(PrintClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.onBackAction();
    }
}
