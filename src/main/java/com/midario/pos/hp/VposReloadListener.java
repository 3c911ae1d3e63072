/*
 * Dialog button handler that calls VPOS.finishActivity, without logging, for any button pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class VposReloadListener implements android.content.DialogInterface.OnClickListener {
	final VPOS vpos;

	VposReloadListener(VPOS vpos) {
		this.vpos = vpos;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		vpos.finishActivity();
	}
}
