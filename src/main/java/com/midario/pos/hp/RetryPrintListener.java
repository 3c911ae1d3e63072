/*
 * Retry button of the print-failure dialog: it closes the dialog and has the activity run a
 * background task with the same success callback.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class RetryPrintListener implements DialogInterface.OnClickListener {

	final PrintReceiptTask task;

	RetryPrintListener(PrintReceiptTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {

		paramDialogInterface.dismiss();
		task.activity.runInBackgroundTask(task.onSuccess);
	}
}
