package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Base of the on-screen keyboards; each one inflates its own key layout into this view.
 */
public class HPKeyBoard extends LinearLayout {

	public interface OnClickButtonLinster {
		void onClickDelete();

		void onClickOK();

		void onClickNumButton(String str);
	}

	public interface POSKeyboardOnClickButtonLinster extends OnClickButtonLinster {
		void onClickCancel();
	}

	public HPKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
