/*
 * Builds a PIN pad in code, stacked toward the bottom: a close link, an amount row, a masked PIN
 * line and the POS keyboard, which reports its keys back to this view. Digits collect in a buffer
 * of at most six. OK and cancel go to the input callback, while the close link goes to a separate
 * close callback; an exit whose callback is unset does nothing.
 */
package com.midario.zztong.hp.klf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.ui.HPKeyBoard;
import com.midario.framework.ui.HPPOSKeyboard;
import com.midario.pos.hp.StringResourceIds;

/**
 * 密码输入: the amount, the masked PIN and the POS keyboard. OK hands the PIN to the input
 * callback, cancel closes the pad with status 0, the close button calls the close callback.
 */
public class PWDScreen2 extends LinearLayout implements HPKeyBoard.POSKeyboardOnClickButtonLinster {
	private static final int MAX_PWD_LENGTH = 6;
	private final LinearLayout amountLayout;
	private final TextView amountView;
	private final TextView pwdView;
	/**
	 * Only the keyboard callbacks change the buffer; neither OK nor cancel empties it.
	 */
	private final StringBuilder pwd = new StringBuilder();
	private PwdInputCallback pwdClickListener;
	private PwdCloseCallback closeListener;

	public PWDScreen2(Context context) {
		this(context, null);
	}

	public PWDScreen2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);

		TextView closeView = new TextView(context);
		closeView.setText("关闭");
		closeView.setGravity(Gravity.RIGHT);
		closeView.setPadding(20, 20, 20, 20);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
		addView(closeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		amountLayout = new LinearLayout(context);
		amountLayout.setGravity(Gravity.CENTER);
		TextView amountLabel = new TextView(context);
		amountLabel.setText("金额：￥");
		amountLayout.addView(amountLabel);
		amountView = new TextView(context);
		amountView.setTextSize(22);
		amountLayout.addView(amountView);
		addView(amountLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		pwdView = new TextView(context);
		pwdView.setGravity(Gravity.CENTER);
		pwdView.setTextSize(24);
		pwdView.setHint(StringResourceIds.please_input_password);
		pwdView.setPadding(0, 20, 0, 20);
		addView(pwdView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		HPPOSKeyboard keyboard = new HPPOSKeyboard(context, null);
		keyboard.setClickButtonLinster(this);
		addView(keyboard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * visibility is a View visibility constant for the whole amount row; the text is set even when
	 * the row is hidden.
	 */
	public void showAmount(int visibility, String amount) {
		amountLayout.setVisibility(visibility);
		amountView.setText(amount);
	}

	public void setPwdClickListener(PwdInputCallback listener) {
		pwdClickListener = listener;
	}

	public void setCloseListener(PwdCloseCallback listener) {
		closeListener = listener;
	}

	/**
	 * One asterisk per digit, so the length shows but the digits never do.
	 */
	private void showPwd() {
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < pwd.length(); i++) {
			masked.append('*');
		}
		pwdView.setText(masked);
	}

	/**
	 * The key text may hold several characters; each digit is appended while there is room and
	 * anything else is dropped. With 12345 typed, "00" adds one zero to give 123450, and the
	 * second is lost.
	 */
	@Override
	public void onClickNumButton(String str) {
		for (char c : str.toCharArray()) {
			if (Character.isDigit(c) && pwd.length() < MAX_PWD_LENGTH) {
				pwd.append(c);
			}
		}
		showPwd();
	}

	@Override
	public void onClickDelete() {
		if (pwd.length() > 0) {
			pwd.deleteCharAt(pwd.length() - 1);
		}
		showPwd();
	}

	@Override
	public void onClickOK() {
		if (pwdClickListener != null) {
			pwdClickListener.onPwdInput(1, pwd.toString());
		}
	}

	@Override
	public void onClickCancel() {
		if (pwdClickListener != null) {
			pwdClickListener.onPwdInput(0, null);
		}
	}
}
