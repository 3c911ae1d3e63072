/*
 * Holds process-wide client state: a lazily created singleton with an in-memory key/value cache,
 * server addresses, device identifiers and a SharedPreferences store named "RMS". init must supply
 * a Context before the identifier, resource, toast and persistence methods do anything; until then
 * they return null or do nothing. Persisted values are strings tagged with a one-character type
 * prefix. savePersisted writes them, and loadPersisted decodes them and copies the result into the
 * cache that getValue and getValueOrDefault read.
 */
package com.midario.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import script.lua.core.vm.DataNode;

import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;

import java.util.Hashtable;
import java.util.UUID;

public class ClientEngine {
	private static ClientEngine instance;
	private static String imei;
	private static String macAddress;
	/**
	 * Static defaults come from ZZTConfig; init overwrites the three server fields for the whole
	 * process, because they are static even though init assigns them through this.
	 */
	public static String serverUrl = ZZTConfig.environment;
	public static String serverName = ZZTConfig.serverName;
	public static String backupServerUrl = ZZTConfig.serverUrl;
	public static final String deviceModel = Build.MODEL;
	public static String appVersion = "1.0.0";
	public static String clientType = "1";
	
	
	private Context context;
	private Hashtable<String, Object> valueCache;
	
	public static void showToast(Context context, String message)
	{
		showToast(context, message, Toast.LENGTH_LONG);
	}
	
	
	public static void showToast(Context context, String message, int duration)
	{
		Toast toast = Toast.makeText(context, message, duration);
		toast.show();
	}
	
	
	/**
	 * get singleton instance
	 */
	public static ClientEngine getInstance()
	{
		// Created on first call; the constructor is public, so other instances with their own
		// separate caches can also exist.
		if (instance == null)
			instance = new ClientEngine();
		return instance;
	}
	
	
	public ClientEngine()
	{
		valueCache = new Hashtable<String, Object>();
	}
	
	
	public Object getValue(String key)
	{
		// A missing key yields the empty string, not null.
		return getValueOrDefault(key, "");
	}
	
	
	public String getImei() {
		if (context == null)
			return null;

		try {
			// The IMEI is read from the telephony service once and kept in a static field; a
			// failure is logged and the cached value, possibly null, is returned.
			if (TextUtils.isEmpty(imei)) {
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			Logger.infoValue("IMEI", e);
		}
		
		return imei;
	}
	
	public String getString(int resId)
	{
		return context != null ? context.getString(resId) : null;
	}
	
	public void init(Context context, String serverName, String serverUrl, String backupServerUrl) {
		this.context = context;
		this.serverName = serverName;
		this.serverUrl = serverUrl;
		this.backupServerUrl = backupServerUrl;
	}
	
	
	public void putValue(String key, Object value)
	{
		// A null value leaves the key removed, so putValue(key, null) acts as a delete.
		if (valueCache.containsKey(key))
			valueCache.remove(key);
		if (value != null)
			valueCache.put(key, value);
	}
	
	
	public synchronized Object loadPersisted(String key)
	{
		Object value = null;
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences("RMS", 0);
			if (settings.contains(key)) {
				try {
					String strValue = settings.getString(key, "");
					// Strings shorter than two characters are not decoded, so savePersisted("k",
					// "") stores "s" and a later loadPersisted("k") returns null.
					if (!TextUtils.isEmpty(strValue) && strValue.length() >= 2) {
						// the first character stores the value type
						str:switch (strValue.charAt(0)) {
						case 's':
							value = strValue.substring(1);
							break str;
						case 'b':
							value = Boolean.valueOf(strValue.substring(1).equals(Boolean.TRUE.toString()));
							break str;
						case 'i':
							// Integers come back as Double, so a saved Integer 5 ("i5") loads as
							// 5.0, the same type as "n" entries.
							value = Double.valueOf(Integer.parseInt(strValue.substring(1)));
							break str;
						case 'n':
							value = Double.valueOf(strValue.substring(1));
							break str;
						case 't':
							// The table text is prefixed with "data=" before being parsed back
							// into a table by ResponseParser.parseLuaTable.
							value = ResponseParser.parseLuaTable(("data=" + strValue.substring(1)).getBytes("UTF-8"));
							break str;
						default:
							value = null;
							break str;
						}
						// Only a successfully decoded value reaches the cache; a parse exception
						// is swallowed and the method returns null.
						if (value != null)
							valueCache.put(key, value);
					}
				} catch (Exception e) {
				}
			}
		}
		return value;
	}
	
	
	public Object getValueOrDefault(String key, Object defaultValue)
	{
		return valueCache.containsKey(key) ? valueCache.get(key) : defaultValue;
	}
	
	
	public String getMacAddress() {
		if (context == null)
			return null;
		
		try {
			// The MAC address is read from the current Wi-Fi connection info once and kept in a
			// static field; with no connection info it stays empty.
			if (TextUtils.isEmpty(macAddress)) {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				if (wifiInfo != null)
					macAddress =  wifiInfo.getMacAddress();
			}
		} catch (Exception e) {
			Logger.infoValue("MAC", e);
		}
		
		return macAddress;
	}
	
	
	public String getDeviceUdid() {
		String udid = null;
		
		if (context != null) {			
			// The id is kept in system settings under "X-HPTUDID" rather than in the RMS
			// preferences. When it is absent, a new one is made from "1" plus a UUID with its
			// dashes removed, 33 characters in all, and written back.
			udid = Settings.System.getString(context.getContentResolver(), "X-HPTUDID");
			Logger.info("X-HPTUDID1", udid);
			if (TextUtils.isEmpty(udid)) {
				udid = "1" + UUID.randomUUID().toString().replace("-", "");
				Settings.System.putString(context.getContentResolver(), "X-HPTUDID", udid);
				Logger.info("X-HPTUDID2", udid);
			}
		}
		
		return udid;
	}
	
	
	public synchronized void removePersisted(String key)
	{
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences("RMS", 0);
			if (settings.contains(key)) {
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(key);
				editor.commit();
			}
		}
	}
	
	
	public synchronized void savePersisted(String key, Object value)
	{
		if (context != null) {
			SharedPreferences settings = context.getSharedPreferences("RMS", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// The existing entry is removed and committed first. A value of an unsupported type,
			// such as a Long, therefore ends with the key deleted and nothing new stored.
			if (key != null) {
				editor.remove(key);
				editor.commit();
			}
			if (value != null) {
				String strValue = null;
				// The prefix letters here must match the cases decoded in loadPersisted.
				if (value instanceof String)
					strValue = "s" + (String)value;
				else if (value instanceof DataNode)
					strValue = "t" + ResponseParser.tableToString((DataNode)value);
				else if (value instanceof Double)
					strValue = "n" + Double.toString((Double)value);
				else if (value instanceof Integer)
					strValue = "i" + Integer.toString((Integer)value);
				else if (value instanceof Boolean)
					strValue = "b" + (((Boolean)value) ? Boolean.TRUE.toString() : Boolean.FALSE.toString());
				if (strValue != null) {
					editor.putString(key, strValue);
					editor.commit();
				}
			}
		}
	}
	
	public void showToast(String message) {
		ClientEngine.showToast(this.context, message);
	}
	
	@Override
	protected void finalize() throws Throwable {
		Logger.error("ClientEngine", "==============ClientEngine finalize!");
		super.finalize();
	}
}
