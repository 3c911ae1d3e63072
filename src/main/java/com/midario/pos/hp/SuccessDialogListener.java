/*
 * Handler for ResponseHandler's failed-code dialog: it switches VPOS to the account tab and,
 * unlike the system-error case, does not finish VPOS.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class SuccessDialogListener implements android.content.DialogInterface.OnClickListener {
	final ResponseHandler handler;
	SuccessDialogListener(ResponseHandler handler) {
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.vpos.onAccountTab(null);
	}
}
