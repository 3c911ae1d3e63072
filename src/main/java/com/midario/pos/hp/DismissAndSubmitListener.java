/*
 * Dialog button handler that dismisses the dialog first and then routes to VPOS.onClick with a
 * null view.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DismissAndSubmitListener implements DialogInterface.OnClickListener {

	final VPOS vpos;

	DismissAndSubmitListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}
}
