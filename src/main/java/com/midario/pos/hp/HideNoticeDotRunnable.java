package com.midario.pos.hp;

import android.view.View;

/**
 * Hides the red dot once nothing is left to read.
 */
class HideNoticeDotRunnable implements Runnable {

	final MainActivity activity;

	HideNoticeDotRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mainRound.setVisibility(View.GONE);
	}
}
