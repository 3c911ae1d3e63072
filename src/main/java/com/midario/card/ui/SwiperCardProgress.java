/*
 * Layout that shows swipe progress out of ten. On each call, setCardNumber looks up the child bar
 * and label, sets the bar to n times 10, and moves the label to the matching point. The label's
 * fade-in runs only on the first call, while fadeAnimation is still null.
 */
package com.midario.card.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midario.pos.hp.ViewIds2;

/**
 * 刷卡进度条
 */
public class SwiperCardProgress extends RelativeLayout {
	AlphaAnimation fadeAnimation;
	ProgressBar progressBar;

	public SwiperCardProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = null;
		fadeAnimation = null;
	}

	private void showCardNumber(int iCardNumber) {
		// 初始化textview
		TextView textView = (TextView) findViewById(ViewIds2.tfNumber);
		int cellWidth = getWidth() / 10;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		if (iCardNumber == 0)
			param.leftMargin = 0;
		else {
			// 根据cardnumber算 表示文字的位置
			param.rightMargin = cellWidth * (10 - iCardNumber);
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		textView.setLayoutParams(param);
	
		textView.setText(String.format("%d/10", iCardNumber));
		if (fadeAnimation == null) {
			fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
			fadeAnimation.setDuration(200);
			textView.setVisibility(VISIBLE);
			textView.startAnimation(fadeAnimation);
		}
	}

	public void setCardNumber(int iCardNumber) {
		Log.e("cardNumber=iCardNumber", "=========" + iCardNumber);
		progressBar = (ProgressBar) findViewById(ViewIds2.progress);
		progressBar.setProgress(iCardNumber * 10);
		showCardNumber(iCardNumber);
	}

}
