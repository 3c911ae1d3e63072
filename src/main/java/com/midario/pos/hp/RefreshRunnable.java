package com.midario.pos.hp;

import android.view.View;

/**
 * Shows the red dot for unread notices or a failed qualification.
 */
class RefreshRunnable implements Runnable {

	final MainActivity activity;

	RefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mainRound.setVisibility(View.VISIBLE);
	}
}
