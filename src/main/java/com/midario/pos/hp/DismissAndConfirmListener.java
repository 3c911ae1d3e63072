/*
 * Dialog button handler that first dismisses the dialog, then hands control to VPOS.onClick with
 * no view.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DismissAndConfirmListener implements DialogInterface.OnClickListener {

	final VPOS vpos;

	DismissAndConfirmListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}
}
