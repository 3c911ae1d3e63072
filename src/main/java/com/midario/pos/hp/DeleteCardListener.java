package com.midario.pos.hp;

import com.midario.zztong.hp.adapter.OnDeleteListener;

/**
 * A row's delete button deletes that card from the card pack.
 */
class DeleteCardListener implements OnDeleteListener {

	final CardPackManagerActivity activity;

	DeleteCardListener(CardPackManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDelete(int position) {
		activity.deleteCard(position);
	}
}
