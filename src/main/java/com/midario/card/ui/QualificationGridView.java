/*
 * GridView that measures its height with no practical limit, so every row is laid out at full
 * height.
 */
package com.midario.card.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class QualificationGridView extends GridView {

	public QualificationGridView(Context context) {
		super(context);
	}

	public QualificationGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QualificationGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大高度测量，使所有行都完整显示
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
