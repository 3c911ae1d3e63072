/*
 * Registers the single receiver with the application context for connectivity broadcasts when the
 * first owner registers. It unregisters when the last owner leaves, so all owners share one
 * registration.
 */
package com.midario.framework.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.midario.zztong.hp.log.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Logs network connectivity changes while at least one screen is registered.
 */
public class ConnectionMonitor extends BroadcastReceiver {
	private static ConnectionMonitor instance;

	private final Context context;
	/**
	 * A set, so registering the same owner twice counts once and one unregister releases it.
	 */
	private final Set<Context> owners = new HashSet<Context>();

	private ConnectionMonitor(Context context) {
		this.context = context;
	}

	public static synchronized ConnectionMonitor from(Context context) {
		if (instance == null) {
			instance = new ConnectionMonitor(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void register(Context owner) {
		if (owners.isEmpty()) {
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		owners.add(owner);
	}

	public synchronized void unregister(Context owner) {
		// Removing an unknown owner changes nothing, which keeps unregisterReceiver from running
		// when nothing is registered.
		if (owners.remove(owner) && owners.isEmpty()) {
			context.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Logs the active network's type and state, or that none is active.
		Logger.info("ConnectionMonitor", info == null ? "no network" : info.getTypeName() + " " + info.getState());
	}
}
