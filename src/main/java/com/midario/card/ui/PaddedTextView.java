package com.midario.card.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView made in code: text size in pixels, colour and padding (left, right, top, bottom).
 */
public class PaddedTextView extends TextView {

	public PaddedTextView(Context context, float textSize, int textColor, int paddingLeft,
			int paddingRight, int paddingTop, int paddingBottom) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setTextColor(textColor);
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
}
