package com.midario.pos.hp;

import android.view.View;

/**
 * The title bar's back button on the card photo screen: ends it without a photo, like the back key.
 */
class PhotoTipCallback implements View.OnClickListener {

	final CameraCardPhotoActivity activity;

	PhotoTipCallback(CameraCardPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(-10);
		activity.finish();
	}
}
