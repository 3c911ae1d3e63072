/*
 * Camera autofocus callback: once focus succeeds it asks the owner's activity to start the
 * preview, then cancels any autofocus still running on that camera.
 */
package com.midario.pos.hp;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {

    final CameraSurfaceCallback owner;

    AutoFocusListener(CameraSurfaceCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            owner.activity.startPreview();
            camera.cancelAutoFocus();
        }
    }

}
