/*
 * Retake button: starts the camera app with a freshly created file path as its output and keeps
 * that Uri in activity.photoUri before the result comes back under requestCode.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.midario.framework.task.HexUtils;

/**
 * "重拍": takes the card photo again into a new file.
 */
class TakePhotoClickListener implements View.OnClickListener {

	final CameraCardPhotoActivity activity;

	TakePhotoClickListener(CameraCardPhotoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.photoUri = HexUtils.getUriForPath(HexUtils.createPhotoPath());
		// EXTRA_OUTPUT makes the camera write the full-size image to this Uri instead of returning
		// a thumbnail.
		camera.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
		activity.startActivityForResult(camera, CameraCardPhotoActivity.requestCode);
	}
}
