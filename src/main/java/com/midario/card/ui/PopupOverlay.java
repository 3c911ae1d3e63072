/*
 * A LinearLayout holding one OverlayView. setVisibility is overridden to forward only to that
 * child, so the layout itself keeps its own visibility.
 */
package com.midario.card.ui;

import android.content.Context;
import android.widget.LinearLayout;

public class PopupOverlay extends LinearLayout {
	private OverlayView overlay = null;

	public PopupOverlay(Context context) {
		super(context);
		overlay = new OverlayView(context);
		addView(overlay);
	}

	@Override
	public void setVisibility(int visibility) {
		// A call arriving from the superclass constructor would run before overlay is assigned.
		if (this.overlay != null) {
			this.overlay.setVisibility(visibility);
		}
	}
}
