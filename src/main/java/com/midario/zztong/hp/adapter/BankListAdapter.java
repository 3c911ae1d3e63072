/*
 * Feeds a list of area records to an Android list or drop-down, showing each area's name in the
 * shared bank_item row with its logo and check mark hidden. setItems copies the given records into
 * the adapter's own list and notifies observers. getView and getDropDownView then read that list
 * by position. Only the drop-down version also applies a color state list to the name.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midario.pos.hp.ColorResources;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.model.AreaInfo;
import com.midario.zztong.hp.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends BaseAdapter {

	/**
	 * Positions passed to getView and getItem index straight into this list, and 100 is only its
	 * starting capacity. setItems refills it, so later edits to a caller's list do not reach the
	 * rows.
	 */
	List<AreaInfo> items = new ArrayList<AreaInfo>(100);

	LayoutInflater inflater = null;
	Context        context;

	public BankListAdapter(Context context) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	// 移除所有项目
	public synchronized void clear() {
		// Unlike setItems, this does not call notifyDataSetChanged, so observers are not told that
		// the count dropped.
		this.items.clear();
	}

	// 设置项目的值，这里使用拷贝而不是直接替换
	public synchronized void setItems(List<AreaInfo> items) {
		this.items.clear();
		this.items.addAll(items);

		// 通知列表刷新内容
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (null == v) {
			// A recycled row is reused as is, and a new row is inflated only when none is offered,
			// without a parent root.
			v = inflater.inflate(LayoutIds.bank_item, null);
		}

		View ivBankLogo = v.findViewById(ViewIds2.ivBankLogo);
		// The logo and check mark are hidden on every bind, so a reused row never shows them for
		// an area.
		ivBankLogo.setVisibility(View.GONE);
		// 顯示項目值
		TextView tvBankName = (TextView) v.findViewById(ViewIds2.tvBankName);

		tvBankName.setText(this.items.get(position).getAreaName());
		// Only drop-down rows get this color state list; rows from getView keep the text color set
		// in the layout.
		ColorStateList color = this.context.getResources().getColorStateList(ColorResources.keyboardnumber);
		tvBankName.setTextColor(color);
		View ivChecked = v.findViewById(ViewIds2.ivChecked);
		ivChecked.setVisibility(View.GONE);
		return v;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (null == v) {
			v = inflater.inflate(LayoutIds.bank_item, null);
		}

		// Logs each position as it is bound.
		Logger.info("BankProvinceAdapter", "getView:" + position);

		View ivBankLogo = v.findViewById(ViewIds2.ivBankLogo);
		ivBankLogo.setVisibility(View.GONE);
		// 顯示項目值
		TextView tvBankName = (TextView) v.findViewById(ViewIds2.tvBankName);
		// The position must be below getCount, or the list throws IndexOutOfBoundsException.
		tvBankName.setText(this.items.get(position).getAreaName());
		View ivChecked = v.findViewById(ViewIds2.ivChecked);
		ivChecked.setVisibility(View.GONE);
		return v;
	}
}
