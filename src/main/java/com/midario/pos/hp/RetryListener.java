/*
 * Dialog button handler that asks VPOS to retry the transaction through retryTransaction.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class RetryListener implements DialogInterface.OnClickListener{

	final VPOS vpos;
	RetryListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		vpos.retryTransaction();
	}
}
