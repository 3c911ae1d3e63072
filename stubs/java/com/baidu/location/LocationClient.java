// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient): each request
// delivers, on the main thread, a network fix whose place comes from the System properties
// "standin.location.*" (latitude, longitude, province, city, district, street, number).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationClient {
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		if (!started || listener == null) {
			// Returns 1 both when unstarted and when no listener is set, unlike the Baidu SDK,
			// which returns 1 for an unstarted client and 2 for a missing listener.
			return 1;
		}
		final BDLocation location = new BDLocation();
		location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		location.setLocType(BDLocation.TypeNetWorkLocation);
		location.setLatitude(Double.parseDouble(get("latitude", "39.9087")));
		location.setLongitude(Double.parseDouble(get("longitude", "116.3975")));
		location.setRadius(40f);
		location.setProvince(get("province", "北京市"));
		location.setCity(get("city", "北京市"));
		location.setDistrict(get("district", "东城区"));
		location.setStreet(get("street", "东长安街"));
		location.setStreetNumber(get("number", "1号"));
		location.setAddrStr(location.getProvince() + location.getCity() + location.getDistrict()
				+ location.getStreet() + location.getStreetNumber());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onReceiveLocation(location);
			}
		});
		return 0;
	}

	private static String get(String name, String def) {
		return System.getProperty("standin.location." + name, def);
	}
}
