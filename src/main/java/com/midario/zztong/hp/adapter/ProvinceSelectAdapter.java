/*
 * Feeds province records to an Android list or drop-down, showing each name in the bank_item row
 * with the logo and check mark hidden. setProvinces adds a prompt record to the end of the passed
 * list; its name comes from a string resource and its id is -1. The method then copies that list
 * into the adapter's own list and notifies observers, and getCount leaves the trailing prompt out
 * of the rows.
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
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.model.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;

public class ProvinceSelectAdapter extends BaseAdapter {

	List<ProvinceInfo> items = new ArrayList<ProvinceInfo>(100);

	LayoutInflater inflater = null;
	Context        context;

	public ProvinceSelectAdapter(Context context) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public synchronized void setProvinces(List<ProvinceInfo> provinces) {
		this.items.clear();

		// ------ 增加一项
		ProvinceInfo province = new ProvinceInfo();
		province.setProvinceName(context.getString(StringResourceIds.please_select_Province));
		province.setProvinceId(-1);
		// The prompt goes into the caller's list itself, so that list also gains an entry. An
		// unmodifiable list throws UnsupportedOperationException here.
		provinces.add(province);
		// -----增加一项

		this.items.addAll(provinces);
		notifyDataSetChanged();
	}

	/**
	 * Five provinces give six stored records and a count of 5. Before any setProvinces call the
	 * list is empty and this returns 0.
	 */
	@Override
	public int getCount() {
		// 末尾的提示项不计入数量
		return this.items.size() > 0 ? (this.items.size() - 1) : 0;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (null == v) {
			v = inflater.inflate(LayoutIds.bank_item, null);
		}

		View ivBankLogo = v.findViewById(ViewIds2.ivBankLogo);
		ivBankLogo.setVisibility(View.GONE);
		// 顯示項目值
		TextView tvBankName = (TextView) v.findViewById(ViewIds2.tvBankName);
		tvBankName.setText(this.items.get(position).getProvinceName());
		// Only drop-down rows get this color state list; getView leaves the layout's text color.
		ColorStateList color = this.context.getResources().getColorStateList(ColorResources.keyboardnumber);
		tvBankName.setTextColor(color);

		View ivChecked = v.findViewById(ViewIds2.ivChecked);
		ivChecked.setVisibility(View.GONE);
		return v;
	}

	@Override
	public Object getItem(int position) {
		// Reads the stored list directly, so the prompt is reachable at index getCount().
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

		View ivBankLogo = v.findViewById(ViewIds2.ivBankLogo);
		ivBankLogo.setVisibility(View.GONE);
		TextView tvBankName = (TextView) v.findViewById(ViewIds2.tvBankName);
		tvBankName.setText(this.items.get(position).getProvinceName());
		View ivChecked = v.findViewById(ViewIds2.ivChecked);
		ivChecked.setVisibility(View.GONE);
		return v;
	}
}
