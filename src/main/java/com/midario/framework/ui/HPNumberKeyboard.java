/*
 * Inflates a number-pad layout and routes its keys to an OnClickButtonLinster. The ten digit keys
 * and the OK key share one array and this object's click handler. Delete is registered separately.
 * onClick forwards digits as their label text and maps Delete and OK to their own callbacks.
 * setOKButtonText relabels the OK key, which is found as the array's last entry.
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
 * 数字键盘，带确定和删除键
 */
public class HPNumberKeyboard extends HPKeyBoard implements OnClickListener {
	/**
	 * Must be set before any key is pressed, because onClick calls it without a null check.
	 */
	private OnClickButtonLinster clickButtonLinster;
	private Button btnOK;

	public HPNumberKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater localLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater from = LayoutInflater.from(context);
		from.inflate(LayoutIds.hp_number_keyboard, this);

		for (int i = 0; i < idButtonNumbers.length; i++) {
			((Button) findViewById(idButtonNumbers[i])).setOnClickListener(this);
		}
		// Relies on hpKbOk being the last id in idButtonNumbers.
		btnOK = (Button) findViewById(idButtonNumbers[idButtonNumbers.length - 1]);
		((ImageButton) findViewById(ViewIds2.hpKbDelete)).setOnClickListener(this);
	}

	/**
	 * Ten digit ids followed by OK; the order matters only for locating OK at the last index.
	 */
	private static final int[] idButtonNumbers = new int[] { ViewIds2.hpKbNum0,
			ViewIds2.hpKbNum1, ViewIds2.hpKbNum2, ViewIds2.hpKbNum3,
			ViewIds2.hpKbNum4, ViewIds2.hpKbNum5, ViewIds2.hpKbNum6,
			ViewIds2.hpKbNum7, ViewIds2.hpKbNum8, ViewIds2.hpKbNum9,
			ViewIds2.hpKbOk };

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ViewIds2.hpKbDelete) {
			clickButtonLinster.onClickDelete();
		} else if (viewId == ViewIds2.hpKbOk) {
			clickButtonLinster.onClickOK();
		} else {
			Button btn = (Button) v;
			// Digits are passed as the button's displayed label, so the label text is what callers
			// receive.
			String str = btn.getText().toString();
			clickButtonLinster.onClickNumButton(str);
		}
	}

	public void setClickButtonLinster(OnClickButtonLinster clickButtonLinster) {
		this.clickButtonLinster = clickButtonLinster;
	}

	public void setOKButtonText(String str){
		btnOK.setText(str);
	}
}
