/*
 * Each click asks the activity's camera for a picture, passing null for the first two callbacks
 * and the activity's pictureCallback as the third.
 */
package com.midario.pos.hp;

import android.view.View;

class CameraCaptureListener implements View.OnClickListener {

	final CameraCardActivity activity;

	CameraCaptureListener(CameraCardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.camera.takePicture(null, null, activity.pictureCallback);
	}
}
