/*
 * Finishes the ShowHtml activity directly with finish(), whichever dialog button is pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class ShowHtmlFinishClickListener implements DialogInterface.OnClickListener {

    final ShowHtml activity;

    ShowHtmlFinishClickListener(ShowHtml activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
