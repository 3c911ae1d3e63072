/*
 * Dialog button handler: VPOS first receives sendStatus(1), then resetAndRestart runs, for any
 * button pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class ResetTransactionListener implements DialogInterface.OnClickListener{

	final VPOS vpos;
	ResetTransactionListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		vpos.sendStatus(1);
		vpos.resetAndRestart();
	}
}
