package com.midario.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名板: draws the finger's strokes; the text colour and size are the pen's.
 */
public class HPSignatureView extends View {

	public interface OnEmptyListener {
		void onEmpty(boolean empty);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private boolean empty = true;
	private OnEmptyListener onEmptyListener;

	public HPSignatureView(Context context) {
		this(context, null);
	}

	public HPSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(0xff000000);
		paint.setStrokeWidth(10);
	}

	public void setTextColor(int color) {
		paint.setColor(color);
	}

	public void setTextSize(float size) {
		paint.setStrokeWidth(size);
	}

	public void setOnEmptyListener(OnEmptyListener listener) {
		onEmptyListener = listener;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void clearText() {
		path.reset();
		setEmpty(true);
		invalidate();
	}

	private void setEmpty(boolean empty) {
		this.empty = empty;
		if (onEmptyListener != null) {
			onEmptyListener.onEmpty(empty);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			if (empty) {
				setEmpty(false);
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}
}
