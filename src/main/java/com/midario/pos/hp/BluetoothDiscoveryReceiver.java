/*
 * Handles Bluetooth discovery broadcasts for auto-connect. On each found device whose name
 * contains the activity's Bluetooth filter, it stores the device on the application and sets
 * found. It then either gives up when no saved DeviceInfo exists, ignores names with M368 or M1218
 * that end in LE, or opens the swiper with info.b(). Any other action, such as discovery
 * finishing, clears the saved pair, shows a toast and finishes the activity, but only if no device
 * has matched so far.
 */
package com.midario.pos.hp;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.midario.framework.swiper.bluetooth.DeviceLookup;
import com.midario.framework.swiper.bluetooth.IntPair;
import com.midario.zztong.hp.log.Logger;
import com.landicorp.robert.comm.api.DeviceInfo;

class BluetoothDiscoveryReceiver extends BroadcastReceiver {

	final ConnectSwiperHandler handler;
	final ConnectSwiperActivity activity;
	final DeviceInfo info;
	/**
	 * Set on the first name match and never cleared, so the failure branch does nothing after any
	 * match, including a skipped LE device.
	 */
	boolean found = false;

	BluetoothDiscoveryReceiver(ConnectSwiperHandler ConnectSwiperHandler, ConnectSwiperActivity activity, DeviceInfo info) {
		super();
		this.handler = ConnectSwiperHandler;
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 发现设备
		if (action.equals(BluetoothDevice.ACTION_FOUND)) {
			// 从intent中获取设备
			BluetoothDevice device = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String deviceName = device.getName();
			Logger.info("yl", "auto connect deviceName:" + deviceName);
			Logger.info("yl","auto connect BluetoothFilter:" + activity.getBluetoothFilter());
			if (!TextUtils.isEmpty(deviceName)
					&& deviceName.contains(activity.getBluetoothFilter())) {
				found = true;
				Logger.info("yl","auto connected has connected device :" + device);
				ZZTApplication.getAppInstance().bluetoothDevice = device;
				// Without saved device info, a match cannot be opened, so the saved pair is
				// cleared and the screen closes.
				if (info == null) {
					DeviceLookup.getInstance(activity).setPair((IntPair) null);
					Toast.makeText(activity, activity.getString(StringResourceIds.no_bluetooth_device), Toast.LENGTH_SHORT).show();
					activity.finishActivity();
					return;
				}
				// Only the M368 or M1218 names ending in LE are skipped; other names from those
				// models go on to open the swiper.
				if(deviceName.contains("M368") || deviceName.contains("M1218")) {
					if(deviceName.endsWith("LE")) {
						return;
					}
				}
				activity.openSwiperAt(info.b());
			}
		} else {
			// 搜索结束仍未找到设备
			if (!found) {
				Logger.info("yl","ACTION_DISCOVERY_FINISHED HAHA :");
				DeviceLookup.getInstance(activity).setPair((IntPair) null);
				Toast.makeText(activity, activity.getString(StringResourceIds.no_bluetooth_device), Toast.LENGTH_SHORT).show();
				activity.finishActivity();
			} 
		}
	}
}
