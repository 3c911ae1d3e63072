/*
 * Both constructors only pass through to TextView; the class adds no behaviour of its own.
 */
package com.midario.card.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 交易类型 text on the receipt.
 */
public class TextViewTTF extends TextView {

	public TextViewTTF(Context context) {
		super(context);
	}

	public TextViewTTF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
