package com.midario.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midario.pos.hp.StringResourceIds;

/**
 * Holds a list; pulling up at the end of the list asks the listener for the next page, with the
 * footer under the list. The footer's visibility is the caller's.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public View mFooterView;
	private AdapterView<?> mAdapterView;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mRefreshing = false;
	private float mLastY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 15, 0, 15);
		footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText(StringResourceIds.loading);
		text.setPadding(15, 0, 0, 0);
		footer.addView(text);
		mFooterView = footer;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) child;
				child.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}
		}
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY - e.getY() > 50 && isAtBottom() && !mRefreshing
					&& mOnFooterRefreshListener != null) {
				mRefreshing = true;
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			break;
		default:
			break;
		}
		return false;
	}

	private boolean isAtBottom() {
		if (mAdapterView == null || mAdapterView.getCount() == 0) {
			return false;
		}
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last != null && last.getBottom() <= mAdapterView.getHeight();
	}
}
