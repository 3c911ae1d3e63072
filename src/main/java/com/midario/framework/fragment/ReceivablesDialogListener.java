/*
 * Positive-button handler for the dialog shown to a NOUPLOAD merchant: when forceCheckSwiper
 * passes for the hosting activity, it opens that activity's base-info intent from the fragment.
 */
package com.midario.framework.fragment;

import android.content.DialogInterface;
import android.content.Intent;

class ReceivablesDialogListener implements DialogInterface.OnClickListener {
	final ReceivablesFragment fragment;

	ReceivablesDialogListener(ReceivablesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.activity.forceCheckSwiper(fragment.activity, true)) {
			Intent intent = fragment.activity.createBaseInfoIntent();
			fragment.startActivity(intent);
		}
	}
}
