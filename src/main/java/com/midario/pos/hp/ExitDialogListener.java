/*
 * Dialog button handler that logs the click and finishes the Welcome activity, whichever button
 * was pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import com.midario.zztong.hp.log.Logger;

class ExitDialogListener implements DialogInterface.OnClickListener {
    final Welcome welcome ;

    ExitDialogListener(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.info("welcome", "onClick!");
        welcome.finish();
    }
}
