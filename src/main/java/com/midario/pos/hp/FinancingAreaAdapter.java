/*
 * Grid adapter that reads the activity's financeItems live for its count and items, using the
 * position as the item id. Each cell is sized from the activity's columnWidth, and a
 * FinancingAreaViewHolder kept in the view's tag caches its child views.
 */
package com.midario.pos.hp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.zztong.hp.model.HomeEntry;

public class FinancingAreaAdapter extends BaseAdapter {

	final FinancingAreaActivity activity;
	Context context;
	LayoutInflater inflater;

	public FinancingAreaAdapter(FinancingAreaActivity financingAreaActivity, Context context) {
		super();
		this.activity = financingAreaActivity;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return activity.financeItems.size();
	}

	@Override
	public Object getItem(int position) {

		return activity.financeItems.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		FinancingAreaViewHolder h;
		// Position 0 always gets a newly inflated cell, as does any call without a recycled view;
		// other positions reuse the holder stored in the tag.
		if (position == 0 || view == null) {
			view = inflater.inflate(LayoutIds.fragment_home_item, null);
			// Three cells per column width; e.g. a columnWidth of 900 gives cells 298 wide and 300
			// high.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					(activity.columnWidth / 3)-2, activity.columnWidth / 3);
			view.setLayoutParams(params);

			h = new FinancingAreaViewHolder();
			h.icon = (ImageView) view.findViewById(ViewIds2.home_item_img);
			h.title = (TextView) view.findViewById(ViewIds2.home_item_txt);
			h.notice = view.findViewById(ViewIds2.notice_round);
			view.setTag(h);
		} else {
			h = (FinancingAreaViewHolder) view.getTag();
		}
		HomeEntry item = (HomeEntry) activity.financeItems.get(position);

		// The notice dot is hidden on every cell whose layout has one.
		if (h.notice != null) {
			h.notice.setVisibility(View.GONE);
		}

		// item.position selects which entry of the entry's iconIds array is shown.
		h.icon.setImageResource(item.iconIds[item.position]);
		h.title.setText(item.title);

		return view;
	}
}
