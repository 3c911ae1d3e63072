/*
 * Builds a horizontal title bar in code from three children: a back image, a title that takes all
 * leftover width, and a container for extra views at the right. setMenuItem reconfigures all three
 * at once, while the other setters change one part each. A click on back goes to the item's
 * listener when one is set, or else to the listener from setClickListener.
 */
package com.midario.card.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.pos.hp.DrawableIds;
import com.midario.zztong.hp.model.MenuItem;

/**
 * 标题栏: back button, title, right views. MenuItem: title, checkable (back shown),
 * clickListener (back action instead of the listener's onClick(null)), data (a right view).
 */
public class AbTitleBar extends LinearLayout {
	private ImageView backView;
	private TextView titleView;
	private LinearLayout rightLayout;
	private View.OnClickListener clickListener;
	private View.OnClickListener backListener;

	public AbTitleBar(Context context) {
		this(context, null);
	}

	public AbTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		backView = new ImageView(context);
		backView.setImageResource(DrawableIds.goback);
		backView.setPadding(20, 0, 20, 0);
		// INVISIBLE rather than GONE keeps its width, so the title stays in the same place whether
		// or not back is shown.
		backView.setVisibility(View.INVISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) {
					backListener.onClick(v);
				} else if (clickListener != null) {
					// The fallback listener gets a null view, so it must not rely on the argument.
					clickListener.onClick(null);
				}
			}
		});
		addView(backView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setSingleLine(true);
		// Width 0 with weight 1 lets the title fill whatever the back image and right views leave.
		addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	public void setMenuItem(MenuItem item) {
		if (item == null) {
			return;
		}
		titleView.setText(item.title);
		backView.setVisibility(item.checkable ? View.VISIBLE : View.INVISIBLE);
		backListener = item.clickListener;
		// Clearing first makes each call replace, rather than add to, the right views; an item
		// whose data is not a View leaves that side empty.
		rightLayout.removeAllViews();
		if (item.data instanceof View) {
			if (item.layoutParams != null) {
				rightLayout.addView((View) item.data, item.layoutParams);
			} else {
				rightLayout.addView((View) item.data);
			}
		}
	}

	public void setTitleText(int resId) {
		titleView.setText(resId);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setTitleTextSize(int size) {
		titleView.setTextSize(size);
	}

	public void addRightView(View view) {
		rightLayout.addView(view);
	}
}
