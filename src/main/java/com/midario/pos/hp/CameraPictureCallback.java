/*
 * Turns a captured JPEG into a saved card image and returns its path to the caller. The bytes are
 * decoded, centre-cropped, rotated 90 degrees, re-encoded by the activity and written through
 * CardImages. The activity then finishes with RESULT_OK and the path under
 * CameraCardActivity.pathKey. If the camera's picture format is not JPEG, nothing happens and the
 * activity stays open.
 */
package com.midario.pos.hp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;

import com.midario.zztong.hp.util.CardImages;
import com.midario.zztong.hp.log.Logger;

class CameraPictureCallback implements Camera.PictureCallback {
    final CameraCardActivity activity ;

    CameraPictureCallback(CameraCardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.i("CameravedioActivity", "jpegCallback");
        // 点击拍照时，编码为JPEG格式的callback
        Camera.Parameters params = camera.getParameters();
        // 拍得的照片图片格式，JPEG和RAW
        int format = params.getPictureFormat();
        // 如果是JPEG格式的图片
        if (format == ImageFormat.JPEG) {

            // On any failure the stack trace is printed, and the activity finishes with a
            // cancelled result.
            try {
                // 生成bitmap对象
                Bitmap one = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Crop runs before rotation, so the centre region is chosen in the sensor's
                // orientation and then turned upright.
                one = CameraCardActivity.cropCenter(one);
                one = CameraCardActivity.rotateBitmap(one, 90.0F);
                byte[] jpg = activity.compressToJpeg(one);
                Logger.info("jd", "data.length:" + jpg.length);
                String path = CardImages.saveImage(jpg);
                Intent it = new Intent();
                // The caller reads the saved file's location from this extra, keyed by the shared
                // pathKey constant.
                it.putExtra(CameraCardActivity.pathKey, path);
                activity.setResult(Activity.RESULT_OK, it);
                activity.finish();
            } catch (Throwable e) {
                e.printStackTrace();
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        }
    }

}
