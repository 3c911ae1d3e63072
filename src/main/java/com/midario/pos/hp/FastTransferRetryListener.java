/*
 * Dismisses the dialog and then finishes the activity, so this button closes the screen.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class FastTransferRetryListener implements android.content.DialogInterface.OnClickListener {

	final FastTransferActivity activity;

	FastTransferRetryListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finishActivity();
	}

}
