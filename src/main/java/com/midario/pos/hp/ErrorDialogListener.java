/*
 * Handler for the system-error dialog raised by ResponseHandler: it switches VPOS to its account
 * tab, then finishes the VPOS activity.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class ErrorDialogListener implements android.content.DialogInterface.OnClickListener {
	final ResponseHandler handler;
	ErrorDialogListener(ResponseHandler handler) {
		this.handler = handler;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.vpos.onAccountTab(null);
		handler.vpos.finish();		
	}
}
