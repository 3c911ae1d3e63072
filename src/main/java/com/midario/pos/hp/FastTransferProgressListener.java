/*
 * Passes the index of a delete request from the adapter straight to the activity's deleteCard.
 */
package com.midario.pos.hp;

import com.midario.zztong.hp.adapter.OnDeleteListener;

class FastTransferProgressListener implements OnDeleteListener {

	final FastTransferActivity activity;

	FastTransferProgressListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDelete(int index) {
		activity.deleteCard(index);
	}
}
