/*
 * Process-wide holder that screens reach through the static appInstance, which is set in onCreate,
 * so both getters return null until the application exists. onCreate also installs the crash
 * handler for every thread and, when the server config enables logging, sends Logger output to
 * plainlog.txt in the data directory. The location client is created on first request; release
 * stops it, sets the current swiper's mode to null and drops the main-screen reference.
 */
package com.midario.pos.hp;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.baidu.location.LocationClient;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.DefaultLogHandler;
import com.midario.zztong.hp.log.Logger;

/**
 * The application: the shared state of the screens (main screen, visible screens, the chosen
 * Bluetooth reader), the location client and the crash handler.
 */
public class ZZTApplication extends Application {
	public static ZZTApplication appInstance;

	public BluetoothDevice bluetoothDevice;

	private MainActivity mainActivity;
	private final HashSet<Activity> visibleActivities = new HashSet<Activity>();
	private LocationClient locationClient;

	/**
	 * getAppInstance and getInstance return the same field.
	 */
	public static ZZTApplication getAppInstance() {
		return appInstance;
	}

	public static ZZTApplication getInstance() {
		return appInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appInstance = this;
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		if (ZZTConfig.serverConfig.logEnabled) {
			Logger.setHandler(new DefaultLogHandler(new File(getApplicationInfo().dataDir, "plainlog.txt")));
		}
	}

	public void requestLocation() {
		// The client and its listener are created once and reused, so repeated calls never
		// register a second listener.
		if (locationClient == null) {
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(new LocationReceiver(this));
		}
		locationClient.start();
		locationClient.requestLocation();
	}

	/** Stops the location client and the reader, before exit, logout or an install. */
	public void release() {
		if (locationClient != null) {
			locationClient.stop();
		}
		SwiperFactory.getCurrent().enableMode(null);
		mainActivity = null;
	}

	public void trackEvent(String event, HashMap<String, String> params) {
		Logger.info("trackEvent", event + " " + params);
	}

	public void setMainActivity(MainActivity activity) {
		mainActivity = activity;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Kept in a set, so marking one activity visible twice still needs only one call with false to
	 * remove it.
	 */
	public void setActivityVisible(Activity activity, boolean visible) {
		if (visible) {
			visibleActivities.add(activity);
		} else {
			visibleActivities.remove(activity);
		}
	}

	public boolean isAnyActivityVisible() {
		return !visibleActivities.isEmpty();
	}
}
