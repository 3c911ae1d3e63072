/*
 * Deletes the card at the stored position from the adapter. It resets cardIndex to -1 so no card
 * stays marked, then updates the progress view's card count and shows a success toast.
 */
package com.midario.pos.hp;

import com.midario.framework.ClientEngine;

class FastTransferDeleteRunnable implements Runnable {

	final FastTransferActivity activity;
	
	final int position;

	FastTransferDeleteRunnable(FastTransferActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
	
		activity.cardAdapter.removeCard(position);

		activity.cardIndex = -1;

		activity.swiperProgress.setCardNumber(activity.cardAdapter.getCount());
		
		ClientEngine
				.showToast(
						activity,
						activity.getResources().getString(
								StringResourceIds.notify_delete_card_success));
	}
}
