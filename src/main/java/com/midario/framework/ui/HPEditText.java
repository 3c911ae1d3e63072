/*
 * Extends EditText with a clear button that is drawn and hit-tested by hand rather than added as a
 * child view. onMeasure sizes the button to the field height minus both vertical paddings, and
 * onLayout places it as a square at the origin. dispatchDraw then translates it to the right edge
 * whenever there is text. dispatchTouchEvent sends touches in the right-hand strip to the button
 * and clears the text.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midario.pos.hp.DrawableIds;

public class HPEditText extends EditText {

	/**
	 * Gap in pixels between the button and the right edge; also bounds the touch strip.
	 */
	private int mButtonWidthPadding = 10;
	/**
	 * Vertical inset in pixels; the button height is the field height minus twice this value.
	 */
	private int mButtonHeightPadding = 10;
	private Button btn;

	public HPEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		btn = new Button(getContext());
		btn.setBackgroundResource(DrawableIds.delete_touch);
		btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setText("");
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The button appears only while the field holds text; an empty field draws and handles
		// touches normally.
		if (getText().toString().length() > 0) {
			canvas.save();
			// The side of the square button is the smaller of its measured width and height.
			int width = btn.getMeasuredWidth() > btn.getMeasuredHeight() ? btn
					.getMeasuredHeight() : btn.getMeasuredWidth();
			// With a 300x60 field and a 40px side, the button is drawn at x = 300 - (10 + 40) =
			// 250, y = (60 - 40) / 2 = 10.
			canvas.translate(getMeasuredWidth()
					- (mButtonWidthPadding + width),
					(getMeasuredHeight() - width) / 2);
			btn.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * 拦截点击事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean result = false;
		// 判断点击是否在Button显示区域内
		if (getText().toString().length() > 0
				&& event.getY() > mButtonHeightPadding
				&& event.getY() < getHeight() - mButtonHeightPadding
				&& event.getX() > getWidth() - mButtonWidthPadding
						- btn.getMeasuredWidth() && event.getX() < getWidth()) {
			// Any touch event in this strip clears the text, on down as well as up, while the
			// button is drawn.
			setText("");
			result = btn.dispatchTouchEvent(event);
		} else {
			// Touches outside the strip, or on an empty field, go to normal text editing.
			result = super.dispatchTouchEvent(event);
		}
		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = btn.getMeasuredWidth() > btn.getMeasuredHeight() ? btn
				.getMeasuredHeight() : btn.getMeasuredWidth();
		// Laid out at the origin because dispatchDraw applies the translation to the right edge.
		btn.layout(0, 0, width, width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width is left to the button's background; height is forced, for example 60 - 2*10 = 40
		// for a 60px field.
		btn.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight()
						- (mButtonHeightPadding * 2), MeasureSpec.EXACTLY));
	}
}
