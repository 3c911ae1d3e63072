/*
 * Inflates a POS-style keypad and forwards its keys to a POSKeyboardOnClickButtonLinster. Twelve
 * text keys are registered in a loop: the digits 0 to 9, a dot key and a double-zero key. Cancel,
 * Delete and OK are ImageButtons registered one by one. onClick maps those three ids to their own
 * callbacks and sends every other key's label text to onClickNumButton.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.ViewIds2;

/**
 * POs键盘样式
 */
public class HPPOSKeyboard extends HPKeyBoard implements OnClickListener {

	public HPPOSKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater localLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater from = LayoutInflater.from(context);
		from.inflate(LayoutIds.hp_vpos_keyboard, this);

		for (int i = 0; i < idButtonNumbers.length; i++) {
			((Button) findViewById(idButtonNumbers[i])).setOnClickListener(this);
		}
		((ImageButton) findViewById(ViewIds2.hpKbCancle)).setOnClickListener(this);
		((ImageButton) findViewById(ViewIds2.hpKbDelete)).setOnClickListener(this);
		((ImageButton) findViewById(ViewIds2.hpKbOk)).setOnClickListener(this);
	}

	/**
	 * Must be set before any key is pressed, because onClick calls it without a null check.
	 */
	private POSKeyboardOnClickButtonLinster clickButtonLinster;
	/**
	 * The dot and double-zero keys sit alongside the digits, so they reach the listener as label
	 * text just like digits.
	 */
	private static final int[] idButtonNumbers = new int[] { ViewIds2.hpKbNum0,
			ViewIds2.hpKbNum1, ViewIds2.hpKbNum2, ViewIds2.hpKbNum3,
			ViewIds2.hpKbNum4, ViewIds2.hpKbNum5, ViewIds2.hpKbNum6,
			ViewIds2.hpKbNum7, ViewIds2.hpKbNum8, ViewIds2.hpKbNum9,
			ViewIds2.hpKbDot, ViewIds2.hpKbDouble0 };

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ViewIds2.hpKbCancle) {
			clickButtonLinster.onClickCancel();
		} else if (viewId == ViewIds2.hpKbDelete) {
			clickButtonLinster.onClickDelete();
		} else if (viewId == ViewIds2.hpKbOk) {
			clickButtonLinster.onClickOK();
		} else {
			// Only the Button keys in idButtonNumbers reach this branch, so the cast to Button
			// holds.
			Button btn = (Button) v;
			String str = btn.getText().toString();
			clickButtonLinster.onClickNumButton(str);
		}
	}

	public void setClickButtonLinster(
			POSKeyboardOnClickButtonLinster clickButtonLinster) {
		this.clickButtonLinster = clickButtonLinster;
	}
}
