/*
 * List adapter that reads rows straight from the records field of GfFoundTransactionRecords, which
 * also serves as the Context for the views. Rows are built in code as a two-column LinearLayout,
 * with a RecordViewHolder stored in the row's tag so that recycled rows skip building views again.
 */
package com.midario.pos.hp;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import script.lua.core.vm.DataNode;

import com.midario.framework.task.HexUtils;

/**
 * Rows of the fund records: the request time (with the status for purchase and redemption
 * records) and the amount in yuan.
 */
class RecordAdapter extends BaseAdapter {

	final GfFoundTransactionRecords records;

	RecordAdapter(GfFoundTransactionRecords records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		// A null list counts as having no rows.
		return records.records == null ? 0 : records.records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(records);
			row.setPadding(20, 25, 20, 25);
			holder = new RecordViewHolder(records);
			holder.label = new TextView(records);
			// Width 0 with weight 1 lets the label take all the width the amount leaves free,
			// which pushes the amount to the right edge.
			row.addView(holder.label, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.value = new TextView(records);
			holder.value.setGravity(Gravity.RIGHT);
			row.addView(holder.value);
			row.setTag(holder);
			convertView = row;
		} else {
			// A recycled row already carries its holder in the tag, so only the texts are reset
			// below.
			holder = (RecordViewHolder) convertView.getTag();
		}
		DataNode record = records.records.get(position);
		String label = String.valueOf(record.getValue("requestTime"));
		// recordType is static, so a single value decides for every row whether the status text is
		// added.
		if (GfFoundTransactionRecords.recordType != 0) {
			label += "  " + records.getStatusText((String) record.getValue("status"));
		}
		holder.label.setText(label);
		Object amount = record.getValue("amount");
		// The stored value is divided by 100 to give yuan; for example, 12345 becomes 123.45
		// before formatAmount and "元" is appended. A missing amount leaves the cell empty.
		holder.value.setText(amount == null ? ""
				: HexUtils.formatAmount(Double.parseDouble(amount + "") / 100) + "元");
		return convertView;
	}
}
