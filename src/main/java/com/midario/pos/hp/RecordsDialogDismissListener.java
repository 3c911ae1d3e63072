/*
 * Dismisses the records dialog on a button press and takes no other action.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class RecordsDialogDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final GfFoundTransactionRecords records;

	RecordsDialogDismissListener(GfFoundTransactionRecords records) {
		this.records = records;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
