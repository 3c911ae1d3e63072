package com.midario.framework.task;

import android.graphics.Bitmap;

/**
 * Receives a loaded image (null when loading failed) and the key it was requested with.
 */
public interface ImageLoadCallback {
	void imageLoaded(Bitmap bitmap, String key);
}
