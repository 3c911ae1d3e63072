/*
 * Events the controller reports to the app, some through its message handler and some directly
 * from the calling method.
 */
package com.zaldalia.p27.lib.cdc;

import com.zaldalia.p27.lib.bluetooth4.BluetoothDevice2;

import java.util.List;
import java.util.Map;

public interface SwiperCallback {
	
	/**
	 * 返回错误码信息
	 * @param error
	 */
	public void onError(int error);
	
	public void onDevicesFound(List<BluetoothDevice2> devices);
	
	/**
	 * Called when transaction data received
	 */		
	public void onTransactionData(Map<String, String> transactionData);

	/**
	 * Raised when the magnetic card read returns code 0005.
	 */
	public void onCardTypeError();

	public void onDisconnected();
	
	public void onBluetoothDisabled();
	
	/**
	 *
	 * Called when swiping card cancelled
	 */
	public void onCancelled();

	/**
	 * Follows connect state 1; the controller stops scanning right after.
	 */
	public void onConnected();

	public void onStopped();

	public void onDeviceInfo(Map<String, String> info);

	public void onScanFinished();

	public void onScanStarted();
	
}
