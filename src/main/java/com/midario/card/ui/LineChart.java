/*
 * Scales the values between their own minimum and maximum to fit the view, less a text-sized
 * margin. For each value it draws a dot with its number above and the matching x label near the
 * bottom, and one line joins the dots.
 */
package com.midario.card.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Income line chart: one point per value, the x labels under it and the values over the points.
 */
public class LineChart extends View {
	private String[] xDescs;
	private float[] values;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.rgb(0xf0, 0x82, 0x00));
		linePaint.setStrokeWidth(3);
		linePaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextSize(20);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(String[] xDescs, float[] values) {
		this.xDescs = xDescs;
		this.values = values;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (values == null || values.length == 0) {
			return;
		}
		float min = values[0];
		float max = values[0];
		for (float v : values) {
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		// A flat series would divide by zero, so the range falls back to 1 and every point sits on
		// the bottom line.
		float range = max - min == 0 ? 1 : max - min;
		float pad = textPaint.getTextSize() * 2;
		float w = getWidth() - 2 * pad;
		float h = getHeight() - 2 * pad;
		// A single value has no spacing and is drawn at the left margin.
		float step = values.length > 1 ? w / (values.length - 1) : 0;
		Path path = new Path();
		for (int i = 0; i < values.length; i++) {
			float x = pad + step * i;
			// Screen y grows downward, so larger values are drawn higher: with min 10, max 30 and
			// a value of 20, y is pad + h / 2.
			float y = pad + h - (values[i] - min) / range * h;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			canvas.drawCircle(x, y, 4, textPaint);
			canvas.drawText(String.valueOf(values[i]), x, y - 10, textPaint);
			if (xDescs != null && i < xDescs.length) {
				canvas.drawText(xDescs[i], x, getHeight() - pad / 3, textPaint);
			}
		}
		canvas.drawPath(path, linePaint);
	}
}
