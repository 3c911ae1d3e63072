package com.midario.pos.hp;

import android.content.DialogInterface;

/**
 * Error dialog of a card-pack reply: ends the operation, and the screen when it was a query.
 */
class QueryResponseCallback implements DialogInterface.OnClickListener {

	final CardPackManagerActivity activity;

	QueryResponseCallback(CardPackManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean query = activity.status == 0;
		activity.resetStatus();
		if (query) {
			activity.finishActivity();
		}
	}
}
