/*
 * Dialog button handler that runs the optional success Runnable when one was given; with null the
 * click does nothing.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class SuccessClickListener implements DialogInterface.OnClickListener {

	final TransferSuccessed activity;
	final Runnable onSuccess;

	SuccessClickListener(TransferSuccessed activity, Runnable onSuccess) {
		this.activity = activity;
		this.onSuccess = onSuccess;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (onSuccess != null) {
			onSuccess.run();
		}
	}
}
