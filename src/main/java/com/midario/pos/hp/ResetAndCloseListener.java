/*
 * Dialog button handler that sends status 1 to VPOS, then calls resetAndRestart, in that order.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class ResetAndCloseListener implements DialogInterface.OnClickListener {

	final VPOS vpos;

	ResetAndCloseListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		vpos.sendStatus(1);
		vpos.resetAndRestart();
	}

}
