/*
 * Handles taps on the financing grid. Negative indexes are ignored, and only the entry whose key
 * is "gfhcq" triggers an action, which opens the fund screen.
 */
package com.midario.pos.hp;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.HomeEntry;

class FinancingAreaItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final FinancingAreaActivity activity;

	FinancingAreaItemClickListener(FinancingAreaActivity financingAreaActivity) {
		activity = financingAreaActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
		if (i < 0)
			return;
		HomeEntry entry = (HomeEntry) activity.financeItems.get(i);
		if ("gfhcq".equals(entry.key)) {
			activity.openGfFund();
		}
	}
}
