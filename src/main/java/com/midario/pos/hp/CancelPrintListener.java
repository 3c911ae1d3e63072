/*
 * Cancel button of the print-failure dialog: it skips reprinting and runs the task's success
 * callback, if one was set.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class CancelPrintListener implements DialogInterface.OnClickListener {

	final PrintReceiptTask task;

	CancelPrintListener(PrintReceiptTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (task.onSuccess != null) {
			task.onSuccess.run();
		}
	}
}
