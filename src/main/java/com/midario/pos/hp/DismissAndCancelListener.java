/*
 * Dialog button handler: dismisses the dialog that was clicked and then calls VPOS.onClick passing
 * a null view.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DismissAndCancelListener implements DialogInterface.OnClickListener {

	final VPOS vpos;

	DismissAndCancelListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		vpos.onClick(null);
	}
}
