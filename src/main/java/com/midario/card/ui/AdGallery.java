/*
 * Drives a Gallery over a virtual list of banners so it can keep scrolling in one direction. init
 * installs the adapter, listeners and starting selection, and arms a Handler task that keeps
 * advancing while autoScroll is on. Flings and the auto task both move exactly one item by
 * simulating a D-pad key press. The task is cancelled on detach and re-armed on attach.
 */
package com.midario.card.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.midario.zztong.hp.model.Banner;

/**
 * Banner carousel: scrolls one banner per fling, and every interval by itself when autoScroll is
 * set. Positions are reported modulo the number of banners.
 */
public class AdGallery extends Gallery {
	Context context;
	Banner[] items;
	int height;
	boolean autoScroll;
	private boolean scrollLocked;
	private long interval;
	private PageChangeListener pageListener;
	private ItemSelectListener itemListener;
	private final Handler handler = new Handler();
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Stops rescheduling itself once autoScroll is off or fewer than two banners remain.
			if (autoScroll && items != null && items.length > 1) {
				// A DPAD_RIGHT key press makes Gallery animate to the next item.
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				handler.postDelayed(this, interval);
			}
		}
	};

	public AdGallery(Context context) {
		this(context, null);
	}

	public AdGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setSpacing(0);
		setUnselectedAlpha(1.0f);
	}

	/**
	 * true for a single banner: the banner then stays put under the finger.
	 */
	public void setScrollLocked(boolean scrollLocked) {
		this.scrollLocked = scrollLocked;
	}

	public void init(Banner[] items, long interval, PageChangeListener listener,
			boolean autoScroll, int height) {
		this.items = items;
		this.interval = interval;
		this.pageListener = listener;
		this.autoScroll = autoScroll;
		this.height = height;
		GalleryAdapter adapter = new GalleryAdapter(this);
		setAdapter(adapter);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (pageListener != null) {
					// Reduces the virtual position to a banner index: position 7 with 3 banners
					// gives 1. items must be non-empty here.
					pageListener.onPageChanged(position % AdGallery.this.items.length);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemListener != null) {
					itemListener.onItemSelected(position % AdGallery.this.items.length);
				}
			}
		});
		// start in the middle of the virtual list, on the first banner
		int count = adapter.getCount();
		// Rounds the middle down to a multiple of the banner count: with 1000 positions and 3
		// banners, 500 - 500 % 3 = 498, which is banner 0.
		setSelection(count / 2 - (count / 2) % items.length);
		// Removing any pending task first keeps repeated init calls from running several scroll
		// chains at once.
		handler.removeCallbacks(scrollTask);
		if (autoScroll) {
			handler.postDelayed(scrollTask, interval);
		}
	}

	public void setAdOnItemClickListener(ItemSelectListener listener) {
		this.itemListener = listener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (scrollLocked) {
			return false;
		}
		// A positive velocityX is a swipe to the right, which shows the previous banner; any other
		// fling shows the next.
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (scrollLocked) {
			return false;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll && items != null) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, interval);
		}
	}
}
