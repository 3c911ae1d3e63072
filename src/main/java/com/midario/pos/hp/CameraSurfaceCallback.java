/*
 * Drives the camera preview of CameraCardActivity through the surface lifecycle. On creation it
 * turns the display rotation and the sensor orientation of camera 0 into a preview rotation,
 * attaches the surface, starts the preview and installs a per-frame callback. Each size or format
 * change asks the camera to autofocus again. On destruction it stops the preview only if the
 * activity's isFocusing flag says one is running, then detaches the frame callback and releases
 * the camera. The activity's camera field is shared state, and it must already be open before the
 * surface is created.
 */
package com.midario.pos.hp;

import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

final class CameraSurfaceCallback implements SurfaceHolder.Callback {
    final CameraCardActivity activity;

    CameraSurfaceCallback(CameraCardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Runs on every surface change, so each resize or format change starts a new autofocus
        // pass.
        activity.camera.autoFocus(new AutoFocusListener(this));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("CameravedioActivity", "surfaceCreated");
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Reads facing and sensor orientation for camera id 0, whichever camera the activity
            // actually opened.
            Camera.getCameraInfo(0, cameraInfo);
            WindowManager windowManager = activity
                    .getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            // Maps the Surface rotation constant to degrees; an unknown value stays 0.
            int degrees = 0;
            switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
            }
            int result;
            // Front cameras mirror the image, so the angle is added and then inverted; for
            // example, sensor 270 at rotation 0 gives (270+0)%360=270, then (360-270)%360=90.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;
            } else {
                // For back cameras the rotation is subtracted, and +360 keeps it non-negative; for
                // example, sensor 90 at rotation 90 gives (90-90+360)%360=0.
                result = (cameraInfo.orientation - degrees + 360) % 360;
            }
            activity.camera.setDisplayOrientation(result);
            activity.camera.setPreviewDisplay(holder);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs even when setPreviewDisplay threw, because the IOException is only printed.
        activity.startPreview();
        activity.camera
                .setPreviewCallback(new PreviewFrameCallback(this));
        // Marks a running preview so that surfaceDestroyed knows stopPreview is needed.
        activity.isFocusing = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (activity.camera != null) {
            if (activity.isFocusing) {
                activity.camera.stopPreview();
                activity.isFocusing = false;
            }
            // Clears the frame callback before release so no further frames reach
            // PreviewFrameCallback.
            activity.camera.setPreviewCallback(null);
            activity.camera.release();
        }
    }
}
