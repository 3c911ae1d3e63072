/*
 * Keeps the choice in one private SharedPreferences file through a process-wide instance. Each
 * setter writes with commit, and passing null removes the matching keys so the getter returns null
 * again.
 */
package com.midario.framework.swiper.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.k;

/**
 * Remembers the chosen reader across starts: the list (first: 2 voice, 1 bluetooth) and position
 * it was picked at, and the Bluetooth device it was found as.
 */
public class DeviceLookup {

	private static DeviceLookup instance;

	private final SharedPreferences prefs;

	private DeviceLookup(Context context) {
		// The application context lets the singleton outlive the Context that first asked for it.
		prefs = context.getApplicationContext().getSharedPreferences("swiper_device", Context.MODE_PRIVATE);
	}

	public static synchronized DeviceLookup getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceLookup(context);
		}
		return instance;
	}

	public static DeviceLookup from(Context context) {
		return getInstance(context);
	}

	public IntPair getPair() {
		// pair_first alone marks a saved pair; second then defaults to 0 if missing.
		if (!prefs.contains("pair_first")) {
			return null;
		}
		IntPair pair = new IntPair();
		pair.first = prefs.getInt("pair_first", -1);
		pair.second = prefs.getInt("pair_second", 0);
		return pair;
	}

	public void setPair(IntPair pair) {
		if (pair == null) {
			prefs.edit().remove("pair_first").remove("pair_second").commit();
		} else {
			prefs.edit().putInt("pair_first", pair.first).putInt("pair_second", pair.second).commit();
		}
	}

	public void setIntPair(IntPair pair) {
		setPair(pair);
	}

	public DeviceInfo getDeviceInfo() {
		String address = prefs.getString("device_address", null);
		if (address == null) {
			return null;
		}
		DeviceInfo info = new DeviceInfo();
		// The link type is not stored; every restored device is taken as Bluetooth.
		info.a(k.BLUETOOTH);
		info.b(address);
		String name = prefs.getString("device_name", null);
		if (name != null) {
			info.a(name);
		}
		return info;
	}

	public void setDeviceInfo(DeviceInfo info) {
		if (info == null) {
			prefs.edit().remove("device_address").remove("device_name").commit();
		} else {
			// A null name is stored as a removal of device_name, so getDeviceInfo then leaves the
			// name unset.
			prefs.edit().putString("device_address", info.b()).putString("device_name", info.a()).commit();
		}
	}

	public void setDevice(DeviceInfo info) {
		setDeviceInfo(info);
	}
}
