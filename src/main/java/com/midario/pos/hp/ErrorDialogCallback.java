package com.midario.pos.hp;

import android.content.DialogInterface;

/**
 * A card-pack reply that could not be read or verified: closes the screen.
 */
class ErrorDialogCallback implements DialogInterface.OnClickListener {

	final CardPackManagerActivity activity;

	ErrorDialogCallback(CardPackManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finishActivity();
	}
}
