// Stand-in for the Newland reader SDK's DeviceManager (com.newland.me, not in the tree): connects the reader named by its driver and connection parameters.
// standin.device.present=false makes connecting fail.
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

import standin.TestCard;

/**
 * Unlike the SDK's, connecting opens no link to a reader: init ignores context, driver and
 * parameters, and connect just sets CONNECTED unless standin.device.present is false.
 */
public class DeviceManager {
	public enum DeviceConnState {
		CONNECTED, DISCONNECTED
	}

	private DeviceEventListener closeListener;
	private Device device;
	private volatile DeviceConnState state = DeviceConnState.DISCONNECTED;

	public void init(Context context, String driver, DeviceConnParams params, DeviceEventListener closeListener) {
		this.closeListener = closeListener;
		this.device = new Device();
	}

	public void connect() {
		if (device == null) {
			throw new DeviceRTException(-1, "not initialised");
		}
		if ("false".equals(TestCard.get("device.present", "true"))) {
			throw new DeviceOutofLineException("no reader");
		}
		state = DeviceConnState.CONNECTED;
	}

	public Device getDevice() {
		return state == DeviceConnState.CONNECTED ? device : null;
	}

	public DeviceConnState getDeviceConnState() {
		return state;
	}

	@SuppressWarnings("unchecked")
	public void destroy() {
		final DeviceEventListener listener = closeListener;
		boolean wasConnected = state == DeviceConnState.CONNECTED;
		state = DeviceConnState.DISCONNECTED;
		device = null;
		closeListener = null;
		if (wasConnected && listener != null) {
			TestCard.later(new Runnable() {
				public void run() {
					listener.onEvent(new ConnectionCloseEvent(true, null), listener.getUIHandler());
				}
			});
		}
	}
}
