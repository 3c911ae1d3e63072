package com.midario.pos.hp;

import android.view.View;

/**
 * The title bar's back button on the reader connection screen acts like the back key.
 */
class ConnectSwiperClickListener implements View.OnClickListener {

	final ConnectSwiperActivity activity;

	ConnectSwiperClickListener(ConnectSwiperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goBack();
	}
}
