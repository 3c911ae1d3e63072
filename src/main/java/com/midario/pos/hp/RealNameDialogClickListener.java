/*
 * Handles a dialog button by logging the click and closing the RealNameAuthentication screen
 * through finishActivity, whichever button was pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import com.midario.zztong.hp.log.Logger;

class RealNameDialogClickListener implements DialogInterface.OnClickListener {

    final RealNameAuthentication activity;

    RealNameDialogClickListener(RealNameAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        Logger.info("-------", "onClick!");
        activity.finishActivity();
    }

}
