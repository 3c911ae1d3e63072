/*
 * Dismisses the dialog when its button is pressed and leaves the activity's state unchanged.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class FastTransferCancelListener implements android.content.DialogInterface.OnClickListener {

	final FastTransferActivity activity;

	FastTransferCancelListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
