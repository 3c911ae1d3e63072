/*
 * Dialog button handler whose sole effect is dismissing the dialog that delivered the click,
 * whatever button was pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

	final TransferSuccessed activity;

	DismissListener(TransferSuccessed activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
