/*
 * Centered 18sp TextView whose text is set to a fixed string resource when it is built.
 */
package com.midario.card.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.midario.pos.hp.StringResourceIds;

/**
 * "正在连接刷卡器…" shown while the audio-jack reader connects.
 */
class OverlayView extends TextView {

	OverlayView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextSize(18);
		setText(StringResourceIds.connecting_bt_pos);
	}
}
