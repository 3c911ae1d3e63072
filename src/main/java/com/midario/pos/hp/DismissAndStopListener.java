/*
 * View click handler bound to one AlertDialog: it dismisses that dialog, then asks VPOS to refresh
 * its amount display.
 */
package com.midario.pos.hp;

import android.app.AlertDialog;
import android.view.View;

class DismissAndStopListener implements View.OnClickListener {
	final VPOS vpos;
	final AlertDialog dialog;

	DismissAndStopListener(VPOS vpos, AlertDialog dialog) {
		this.vpos = vpos;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		vpos.refreshAmountDisplay();
	}
}
