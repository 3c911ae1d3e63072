/*
 * A centered prompt and back button built in code. The prompt shows the swipe request only while
 * the reader is reported on, and the back button forwards to the BackListener. The class declares
 * only the attribute-taking constructor, so code creating it directly passes attributes or null.
 */
package com.midario.zztong.hp.klf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.pos.hp.BackListener;
import com.midario.pos.hp.StringResourceIds;

/**
 * 等待刷卡 for readers without a PIN pad: the prompt while the reader is on, and a back button.
 */
public class SwiperCardLayout extends LinearLayout {
	private final TextView promptView;
	private BackListener backListener;

	public SwiperCardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		promptView = new TextView(context);
		promptView.setTextSize(20);
		promptView.setGravity(Gravity.CENTER);
		addView(promptView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button backButton = new Button(context);
		backButton.setText("返回");
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the back button does nothing.
				if (backListener != null) {
					backListener.onBack();
				}
			}
		});
		addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Off sets empty text instead of hiding the view, so its space stays.
	 */
	public void setIsSwiperOn(boolean on) {
		if (on) {
			promptView.setText(StringResourceIds.please_swiper);
		} else {
			promptView.setText("");
		}
	}

	public void setBackListener(BackListener listener) {
		backListener = listener;
	}
}
