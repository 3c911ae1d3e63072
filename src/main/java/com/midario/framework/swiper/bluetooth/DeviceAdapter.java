/*
 * Supplies a list view with discovered devices whose a() text contains the filter given at
 * construction. addDevice and clear change the backing list and call notifyDataSetChanged so the
 * view redraws. getView shows the single deviceName from setDeviceName in every row, and each
 * device's a() value as that row's status. Inflated row views are reused through a ViewHolder
 * stored as the view's tag.
 */
package com.midario.framework.swiper.bluetooth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.ViewIds2;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private List<DeviceInfo> devices;
	private Context context;
	private String nameFilter;

	public DeviceAdapter(Context context, String nameFilter) {
		this.context = context;

		devices = new ArrayList<DeviceInfo>();

		this.nameFilter = nameFilter;
	}

	/**
	 * Throws IndexOutOfBoundsException when position is outside the current list.
	 */
	public DeviceInfo getDevice(int position) {
		return devices.get(position);
	}

	public void clear() {
		devices.clear();
		notifyDataSetChanged();
	}

	public void addDevice(DeviceInfo device) {
		// Devices that do not match are dropped without a redraw. There is no duplicate check, so
		// adding the same device twice lists it twice.
		if (device.a().contains(nameFilter)) {
			devices.add(device);
			notifyDataSetChanged();
		}
	}

	private String deviceName;

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	/**
	 * Returns null for every position, and getItemId returns 0; getDevice is the accessor for
	 * entries.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// General ListView optimization code.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					LayoutIds.landi_choose_bond_blue_listview_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(ViewIds2.landi_tv_qpos_name);
			viewHolder.statusView = (TextView) convertView.findViewById(ViewIds2.landi_tv_bond_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every row shows the same name, which stays null until setDeviceName is called.
		viewHolder.nameView.setText(deviceName);
		viewHolder.statusView.setText(devices.get(position).a());

		return convertView;
	}

}
