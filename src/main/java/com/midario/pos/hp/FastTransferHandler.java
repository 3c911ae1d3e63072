/*
 * Treats any message the same way, whatever its what code: it refreshes the bills list, makes it
 * visible and dismisses the progress dialog.
 */
package com.midario.pos.hp;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class FastTransferHandler extends Handler {

	final FastTransferActivity activity;

	FastTransferHandler(FastTransferActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.billsAdapter.notifyDataSetChanged();
		activity.billsListView.setVisibility(View.VISIBLE);
		activity.dismissProgressDialog();
	}
}
