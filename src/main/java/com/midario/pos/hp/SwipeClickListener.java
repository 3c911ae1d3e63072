package com.midario.pos.hp;

import android.view.View;

/**
 * The swipe button: reads the new card number from a swipe once the reader is ready.
 */
class SwipeClickListener implements View.OnClickListener {

	final ModifyCashCard card;

	SwipeClickListener(ModifyCashCard card) {
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		card.resetSwipeTimer();
	}
}
