/*
 * Closes the clicked dialog, then invokes VPOS.onClick with a null view argument, whichever button
 * fired.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DismissAndNextListener implements DialogInterface.OnClickListener {

	final VPOS vpos;

	DismissAndNextListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}
}
