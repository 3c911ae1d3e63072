/*
 * Keeps one shared circular area in static fields: a centre longitude and latitude plus a radius
 * in kilometres. It checks whether the stored current position lies inside that area. setAddress
 * installs an area given by the caller, and resetAddress installs a 30 km area around test
 * coordinates from ClientEngine or fixed defaults. isAddressValid compares the stored position
 * against whichever of these calls ran last, measuring the gap with distanceKm.
 */
package com.midario.zztong.hp.model;

import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.zztong.hp.log.Logger;

public class AddressHelper {
	public static double longitude = 0;// 后台设置区域圆心经度
	public static double latitude = 0;// 后台设置区域圆心纬度
	public static double radius = 0;// 后台设置区域半径
	/**
	 * While false, isAddressValid returns false without reading any position.
	 */
	public static boolean addressReady = false;

	private static double toRadians(double degree) {
		return Math.PI * degree / 180;
	}

	//计算两点经纬度距离,返回公里
	public static double distanceKm(double lng1, double lat1, double lng2,
			double lat2) {
		double EARTH_RADIUS = 6371.004;
		lat1 = toRadians(lat1);
		lat2 = toRadians(lat2);

		double deltalng = toRadians(lng1 - lng2);

		double temp = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1)
				* Math.cos(lat2) * Math.cos(deltalng);
		// Spherical law of cosines; clamping to [-1, 1] stops rounding from making acos return NaN
		// for near-identical points. Two equator points one degree of longitude apart give
		// acos(cos 0.01745) and about 111.2 km.
		return EARTH_RADIUS * Math.acos(Math.min(1, Math.max(-1, temp)));
	}
	
		public static void resetAddress() {
			radius = 30;
			double testLatitude = (Double) ClientEngine.getInstance().getValueOrDefault(
					"test_select_latitude", 0.00);
			double testLongitude = (Double) ClientEngine.getInstance().getValueOrDefault(
					"test_select_longtitude", 0.00);
			// A zero in either test value means unset, so both must be non-zero to override the
			// defaults.
			if (testLatitude == 0 || testLongitude == 0) {
				longitude =  121.488975; // 默认经度
				latitude = 31.202515; // 默认纬度
			} else {
				latitude = testLatitude;
				longitude = testLongitude;
			}
			Logger.error("Address", "reSetAddress--locationLng=" + longitude
					 + "-------locationLat=" + latitude);
		}

	public static void setAddress(double dLocationLat, double dLocationLng,
			double areaRadius) {
		latitude = dLocationLat;
		longitude = dLocationLng;
		radius = areaRadius;
		Logger.error("Address", "setAddress--locationLng=" + longitude
				+ "-------locationLat=" + latitude + "---radius" + areaRadius);
	}

	public static boolean isAddressValid() {// 验证本地地址和后台设置地址
		Logger.info("Address", "checkAddressIsSuccess-------");
		if (!addressReady)
			return false;
		Double localLatitude = (Double) ClientEngine.getInstance().getValueOrDefault(
				"latitude", 0.00);
		Double localLongitude = (Double) ClientEngine.getInstance().getValueOrDefault(
				"longtitude", 0.00);// 当前位置
		String address = (String) ClientEngine.getInstance().getValue(
				"address");
		Logger.info("Address", "本地地址--longtitude=" + localLongitude + "---latitude=" + localLatitude);
		Logger.info("Address", "后台限制--locationLng=" + longitude + "---locationLat=" + latitude
				+ "---areaRadius=" + radius);

		// A zero coordinate or an empty address counts as no location and fails the check.
		if (0 == localLatitude || 0 == localLongitude || TextUtils.isEmpty(address)) {
			Logger.info("Address", "no address!");
			return false;
		}

		// Longitude comes first in each pair, so localLongitude precedes localLatitude.
		return (distanceKm(longitude, latitude, localLongitude, localLatitude) <= radius);
	}

}
