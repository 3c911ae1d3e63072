/*
 * Dialog button handler whose click dismisses the dialog and afterwards calls VPOS.onClick with a
 * null view.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DismissAndRefreshListener implements DialogInterface.OnClickListener {

	final VPOS vpos;

	DismissAndRefreshListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}
}
