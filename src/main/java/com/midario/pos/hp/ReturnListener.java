/*
 * Dialog button handler that resets and restarts VPOS directly, sending no status first.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class ReturnListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	ReturnListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		vpos.resetAndRestart();
	}
}
