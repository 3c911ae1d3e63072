/*
 * Button that disables itself during a countdown driven by posting ticker on handler. Only the
 * two-argument constructor creates handler and records the starting text. On buttons built the
 * other ways, startCountdown does nothing unless the public handler field is assigned from
 * outside.
 */
package com.midario.card.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

import com.midario.pos.hp.ColorResources;

public class VerificationCodeButton extends Button {

	public Handler handler;
	public Runnable ticker;
	int countdown;
	int elapsed;
	String originalText;

	public VerificationCodeButton(Context context) {
		super(context);
		handler = null;
		ticker = null;
		countdown = 60;
		elapsed = 0;
		originalText = "";
	}

	public VerificationCodeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = null;
		ticker = null;
		countdown = 60;
		elapsed = 0;
		originalText = "";
		originalText = getText().toString();
		this.handler = new Handler();
		setTextColor(getResources().getColor(ColorResources.verify_btn));
	}

	public VerificationCodeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = null;
		ticker = null;
		countdown = 60;
		elapsed = 0;
		originalText = "";
	}

	private void setButtonEnabled(boolean isEnabled) {
		setEnabled(isEnabled);
	}

	public void reset() {
		// Removes the marker for 60 minus elapsed from originalText, e.g. (45) when elapsed is 15.
		if (originalText != null && originalText.trim().length() > 0)
			setText(originalText.replace("(" + String.valueOf(60 - elapsed) + ")", ""));
		elapsed = 0;
		if (ticker != null) {
			handler.removeCallbacks(ticker);
			setButtonEnabled(true);
		}
	}

	public void startCountdown(int seconds) {
		if (handler != null) {
			// Zero or a negative value keeps the previous length, which is 60 at first.
			if (seconds > 0)
				countdown = seconds;
			elapsed = 0;
			setButtonEnabled(false);
			// Earlier posts of the ticker are removed so a restart leaves none queued, and the
			// single ticker object is reused.
			if (ticker != null)
				handler.removeCallbacks(ticker);
			if (ticker == null)
				ticker = new CountdownTask(this);
			handler.post(ticker);
		}
	}
}
