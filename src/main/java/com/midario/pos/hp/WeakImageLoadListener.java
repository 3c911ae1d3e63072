/*
 * Sets a loaded bitmap, scaled by HexUtils.resizeBitmap against ZZTong.screenWidth, on an
 * ImageView held only through a WeakReference, so a pending load does not keep the view reachable.
 */
package com.midario.pos.hp;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.midario.framework.task.HexUtils;
import com.midario.framework.task.ImageLoadCallback;

import java.lang.ref.WeakReference;

class WeakImageLoadListener implements ImageLoadCallback {

    WeakReference<ImageView> imageView;

    public WeakImageLoadListener(ImageView imageView) {
        this.imageView = new WeakReference<ImageView>(imageView);
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String imgHash) {
        ImageView view = this.imageView.get();
        // If the view has been collected, the result is silently dropped; a null bitmap clears the
        // view's image.
        if (null != view) {
            if (null != bitmap) {
                Bitmap bm = HexUtils.resizeBitmap(bitmap, ZZTong.screenWidth);
                view.setImageBitmap(bm);
            } else {
                view.setImageBitmap(null);
            }
        }
    }
}
