package com.zaldalia.p27.lib.cdc;

import com.zaldalia.p27.lib.bluetooth4.BluetoothDevice2;

/**
 * Connection state 0 reports stopped, 1 reports connected, and any other value reports
 * disconnection.
 */
public interface ConnectionListener {

	/**
	 * Called when the scan state changes (1: devices found, 0: scan finished)
	 */ 
	public void onScanState(int state, BluetoothDevice2 device);
	
	/**
	 * Called when the connection state changes
	 */
	public void onConnectState(int state, BluetoothDevice2 device);

}
