/*
 * Runnable that updates the card-pack screen after a delete succeeds: it removes the row at
 * position from the adapter, sets cardIndex back to -1 and shows a success toast.
 */
package com.midario.pos.hp;

import com.midario.framework.ClientEngine;

/**
 * Removes the deleted card from the list.
 */
class DeleteSuccessTask implements Runnable {

	final CardPackManagerActivity activity;
	final int position;

	DeleteSuccessTask(CardPackManagerActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void run() {
		activity.adapter.removeCard(position);
		activity.cardIndex = -1;
		ClientEngine.showToast(activity,
				activity.getResources().getString(StringResourceIds.notify_delete_card_success));
	}
}
