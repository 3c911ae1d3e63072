/*
 * Dialog button handler that closes the dialog, then forwards to VPOS.onClick with a null view.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DismissAndBackListener implements DialogInterface.OnClickListener {

	final VPOS vpos;

	DismissAndBackListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}
}
