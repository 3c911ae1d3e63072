/*
 * Dialog button handler whose only action is asking VPOS to refresh its amount display.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class StopListener implements DialogInterface.OnClickListener {
	final VPOS vpos;

	StopListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		vpos.refreshAmountDisplay();
	}
}
