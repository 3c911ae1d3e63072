/*
 * On click, reports status 1 to VPOS and afterwards resets and restarts it.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class ResetCardListener implements DialogInterface.OnClickListener {

	final VPOS vpos;

	ResetCardListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		vpos.sendStatus(1);
		vpos.resetAndRestart();
	}

}
