/*
 * Camera preview callback that only logs the camera and the frame array reference for each frame,
 * without reading the frame data.
 */
package com.midario.pos.hp;

import android.hardware.Camera;
import android.util.Log;

class PreviewFrameCallback implements Camera.PreviewCallback {
	final CameraSurfaceCallback activity;
	
	PreviewFrameCallback(CameraSurfaceCallback activity) {
		this.activity = activity;
	}

	@Override
	public void onPreviewFrame(byte[] arg0, Camera arg1) {
		Log.d("CameravedioActivity", "camera:" + arg1);
		Log.d("CameravedioActivity", "byte:" + arg0);

	}

}
