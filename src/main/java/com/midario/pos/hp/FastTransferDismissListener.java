/*
 * Dismisses the dialog on a button press and makes no change to the activity's state.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class FastTransferDismissListener implements android.content.DialogInterface.OnClickListener {

	final FastTransferActivity activity;

	FastTransferDismissListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}

}
