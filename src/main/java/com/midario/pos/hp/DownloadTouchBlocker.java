/*
 * Consumes every touch event by returning true, so touches are never passed on to the view's own
 * handling.
 */
package com.midario.pos.hp;

import android.view.MotionEvent;
import android.view.View;

class DownloadTouchBlocker implements View.OnTouchListener {

	final DownloadApkActivity activity;

	DownloadTouchBlocker(DownloadApkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
