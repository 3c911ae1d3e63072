/*
 * On confirm, resets the activity's status and then finishes the activity only if status reads 0
 * afterwards; the dialog itself is not dismissed here.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class FastTransferConfirmListener implements android.content.DialogInterface.OnClickListener {

	final FastTransferActivity activity;

	FastTransferConfirmListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.resetStatus();
		if (activity.status == 0) {
			activity.finishActivity();
		}
		
	}

}
