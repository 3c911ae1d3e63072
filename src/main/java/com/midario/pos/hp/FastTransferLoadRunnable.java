/*
 * Replaces the adapter's cards with the given list, using the activity's resources. It then logs
 * the new count and passes that count to the progress view.
 */
package com.midario.pos.hp;

import android.util.Log;

import java.util.List;

class FastTransferLoadRunnable implements Runnable {

	final FastTransferActivity activity;

	final List list;

	FastTransferLoadRunnable(FastTransferActivity activity, List list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void run() {
		activity.cardAdapter.setCards(list, activity.getResources());
		Log.e("yangjuanjuan---------",
				"========="+activity.cardAdapter.getCount());

		activity.swiperProgress.setCardNumber(activity.cardAdapter.getCount());
	}
}
