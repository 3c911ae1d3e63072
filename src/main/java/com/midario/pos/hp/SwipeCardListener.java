package com.midario.pos.hp;

import android.view.View;

/**
 * The swipe button: reads the settlement card number from a swipe once the reader is ready.
 */
class SwipeCardListener implements View.OnClickListener {

	final ComposeBaseInfo info;

	SwipeCardListener(ComposeBaseInfo info) {
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		info.resetSwipeTimer();
	}
}
