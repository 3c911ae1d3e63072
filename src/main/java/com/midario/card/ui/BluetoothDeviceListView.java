/*
 * Shows a selectable list of nearby Bluetooth devices whose name contains a required model string.
 * Construction inflates the layout, registers a discovery receiver and starts a scan if Bluetooth
 * is on. The receiver passes each found device through addDevice into the adapter and keeps a
 * parallel list of raw devices. Row clicks and the cancel button go to the listener set by
 * setOnItemOnclick, and release stops the scan and unregisters the receiver.
 */
package com.midario.card.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.midario.framework.swiper.bluetooth.DeviceAdapter;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.log.Logger;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth device list
 *
 */

public class BluetoothDeviceListView extends LinearLayout {

	private BluetoothAdapter bluetoothAdapter;
	String deviceModel="ME30";

	Context context;
	DeviceInfo selectedDevice;	
	BluetoothSelectListener listener;

	private String filter;
	com.midario.framework.swiper.bluetooth.DeviceAdapter adapter;

	public static String addressKey = "address";
	public static String nameKey = "name";
	public static String nameFilterKey = "name_filter";
	public static String deviceNameKey = "device_name";
	/**
	 * Holds the raw devices in the same order as the adapter's rows, so a clicked row position
	 * also indexes this list; only DiscoveryReceiver appends to it.
	 */
	List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	public BluetoothDeviceListView(Context context) {
		super(context);
	}

	public BluetoothDeviceListView(Context context, String deviceModel, String filter) {
		// this(context) runs super and the field initializers, so itemClickListener and receiver
		// already exist when setupViews uses them; the other fields must be set first because
		// setupViews reads them.
		this(context);
		this.filter = filter;
		this.deviceModel=deviceModel;
		this.context = context;
		View view = LayoutInflater.from(context).inflate(LayoutIds.swiper_bluetooth_select, null);
		setupViews(view);
		addView(view, new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void setupViews(View view) {
		this.adapter = new DeviceAdapter(context,deviceModel);
		this.adapter.setDeviceName(filter);
		ListView deviceListView = (ListView) view.findViewById(ViewIds2.paired_devices);
		deviceListView.setAdapter(adapter);
		deviceListView.setOnItemClickListener(this.itemClickListener);
		
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Both actions are delivered to the same receiver object, which release unregisters.
		context.registerReceiver(receiver, intentFilter);
		intentFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(receiver, intentFilter);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter.isEnabled())
		{
			startDiscovery();
		}
		else
		{
			Toast.makeText(context, context.getString(StringResourceIds.please_open_bluetooth), Toast.LENGTH_SHORT).show();
		}
		view.findViewById(ViewIds2.button_cancel).setOnClickListener(new CancelClickListener(this));
	}

	private void startDiscovery() {

		// Cancelling a running scan first makes each call restart discovery from the beginning.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		bluetoothAdapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener itemClickListener = new DeviceItemClickListener(this);

	private final BroadcastReceiver receiver = new DiscoveryReceiver(this);

	public void onDiscoveryComplete() {
		Logger.info("discoverComplete", "**********discoverComplete******");
	}

	public void addDevice(DeviceInfo devInfo) {

		if (devInfo == null) {
			return;
		}

		if (devInfo.a() == null) {
			return;
		}

		Logger.info("discoverOneDevice", devInfo.a());

		boolean exists = false;

		// A device counts as a duplicate when any row has the same b() and a() values, which
		// DiscoveryReceiver fills with the address and the name; the loop checks every row without
		// breaking early.
		for (int i = 0; i < adapter.getCount(); i++) {

			DeviceInfo lastDevInfo = adapter.getDevice(i);

			if (lastDevInfo.b().equals(devInfo.b()) && lastDevInfo.a().equals(devInfo.a())) {
				exists = true;
			}
		}

		if (!exists) {

			adapter.addDevice(devInfo);
		}
	}

	/**
	 * Undoes setupViews: it stops any scan, empties the adapter and unregisters the receiver, but
	 * leaves the devices list as it is.
	 */
	public void release() {
		if (bluetoothAdapter != null)
			bluetoothAdapter.cancelDiscovery();
		if(adapter!=null)
			adapter.clear();
		context.unregisterReceiver(receiver);
	}

	public void setOnItemOnclick(BluetoothSelectListener listener){
		this.listener=listener;
	}

}
