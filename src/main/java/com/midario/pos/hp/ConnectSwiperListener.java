/*
 * Dialog button handler that starts ConnectSwiperActivity, using the stored TransferSuccessed
 * activity as the launching context.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;

class ConnectSwiperListener implements DialogInterface.OnClickListener {

	final TransferSuccessed activity;

	ConnectSwiperListener(TransferSuccessed activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(activity, ConnectSwiperActivity.class));
	}
}
