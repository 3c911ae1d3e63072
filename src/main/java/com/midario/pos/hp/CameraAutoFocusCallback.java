/*
 * Cancels autofocus on the activity's camera each time a focus attempt ends, ignoring both the
 * success flag and the camera argument it receives.
 */
package com.midario.pos.hp;

import android.hardware.Camera;

class CameraAutoFocusCallback implements Camera.AutoFocusCallback {

    final CameraCardActivity activity;

    CameraAutoFocusCallback(CameraCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
            activity.camera.cancelAutoFocus();
    }

}
