/*
 * Print button of the print prompt: dismisses the dialog and prints through the swiper, passing
 * PrintFlowTask to run afterwards.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class PrintConfirmListener implements DialogInterface.OnClickListener {

    final PrintClickListener parent;

    PrintConfirmListener(PrintClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The task reaches the activity through this listener's parent chain.
        parent.activity.printWithSwiper(new PrintFlowTask(this));
    }
}
