// Stand-in for the Newland reader SDK's ConnUtils (com.newland.me, not in the tree): gives the reader connection manager.
package com.newland.me;

public class ConnUtils {
	private static final DeviceManager MANAGER = new DeviceManager();

	public static DeviceManager getDeviceManager() {
		return MANAGER;
	}
}
