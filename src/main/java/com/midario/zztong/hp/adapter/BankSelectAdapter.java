/*
 * Feeds bank records to an Android list or drop-down, showing each bank name in the bank_item row
 * with its logo and check mark hidden. setItems rebuilds the adapter's own list from the caller's
 * banks and appends a prompt record. The prompt's name comes from a string resource, its code is
 * "-1" and its three flags are "0". getCount reports one fewer than the stored size, so rows come
 * only from the caller's banks, while getBank can still reach the trailing prompt by index.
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
import com.midario.zztong.hp.model.BankInfo;
import com.midario.zztong.hp.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BankSelectAdapter extends BaseAdapter {

	List<BankInfo> items = new ArrayList<BankInfo>(100);

	LayoutInflater inflater = null;
	Context        context;

	public BankSelectAdapter(Context context) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	/**
	 * Reads the stored list directly, so it can return the prompt at index getCount(); with three
	 * banks, getBank(3) is the prompt.
	 */
	public BankInfo getBank(int position) {
		return items.get(position);
	}

	// 移除所有项目
	public synchronized void clear() {
		// Does not notify observers, unlike setItems; getCount then returns 0 through its
		// empty-list guard.
		this.items.clear();
	}

	// 设置项目的值，这里使用拷贝而不是直接替换
	public synchronized void setItems(List<BankInfo> items) {
		this.items.clear();

		// ------ 增加一项
		BankInfo bankInfo = new BankInfo();
		bankInfo.setBankName(context.getString(StringResourceIds.please_select_Bank));
		bankInfo.setBankCode("-1");

		bankInfo.setAreaFlag("0");
		bankInfo.setProvinceFlag("0");
		bankInfo.setSubBankFlag("0");

		// The prompt is appended to the field after the caller's banks; the caller's list is not changed.
		// -----增加一项

		this.items.addAll(items);
		this.items.add(bankInfo);// 提示项添加在末尾
		// Logs the stored size, which already counts the prompt, then each bank name from the
		// caller's list.
		Logger.error("jdoe", this.items.size() + "");
		for (int i = 0; i < items.size(); i++) {
			Logger.error("-----jdoe-------", items.get(i).getBankName());
		}
		// 通知列表刷新内容
		notifyDataSetChanged();
	}

	/**
	 * With three banks the stored size is 4 and this returns 3, so positions 0 to 2 show banks. An
	 * empty list, as after clear(), returns 0 rather than -1.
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
		tvBankName.setText(this.items.get(position).getBankName());
		// Only drop-down rows get this color state list; getView leaves the layout's text color.
		ColorStateList color = this.context.getResources().getColorStateList(ColorResources.keyboardnumber);
		tvBankName.setTextColor(color);

		View ivChecked = v.findViewById(ViewIds2.ivChecked);
		ivChecked.setVisibility(View.GONE);
		return v;
	}

	@Override
	public Object getItem(int position) {
		return getBank(position);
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
		// 顯示項目值
		TextView tvBankName = (TextView) v.findViewById(ViewIds2.tvBankName);
		tvBankName.setText(this.items.get(position).getBankName());
		View ivChecked = v.findViewById(ViewIds2.ivChecked);
		ivChecked.setVisibility(View.GONE);
		return v;
	}
}
