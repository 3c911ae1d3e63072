package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Camera preview surface of the card photo screen.
 */
public class CameraCardSurfaceView extends SurfaceView {

	public CameraCardSurfaceView(Context context) {
		super(context);
	}

	public CameraCardSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
