/*
 * One-shot layout listener that runs once the dialog's content view is laid out. It makes every
 * ancestor view group transparent, then stretches the dialog window to full width, centred, with
 * content height.
 */
package com.midario.pos.hp;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final VPOS vpos;
	final View view;
	final AlertDialog dialog;
	
	DialogLayoutListener(VPOS vpos, View view, AlertDialog dialog) {
		this.vpos = vpos;
		this.view = view;
		this.dialog = dialog;
	}

	@Override
	public void onGlobalLayout() {
		// The content view must be a ViewGroup, or this cast throws.
		ViewGroup temp = (ViewGroup) view;
		// Climbs until the parent is no longer a ViewGroup, so the content view keeps its own
		// background and only its ancestors are cleared.
		while (temp != null && (temp.getParent() instanceof ViewGroup)) {
			temp = (ViewGroup) temp.getParent();
			ColorDrawable drawable = new ColorDrawable();
			drawable.setAlpha(0);
			temp.setBackgroundDrawable(drawable);
			temp.setBackgroundColor(Color.TRANSPARENT);
		}
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Copying the current attributes first means only width, height and gravity change.
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(params);

		// Unregistering here makes the resizing run once, not on every later layout pass.
		view.getViewTreeObserver().removeGlobalOnLayoutListener(
				this);
	}
}
