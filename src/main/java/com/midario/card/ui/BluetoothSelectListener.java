/*
 * Callback for the Bluetooth device list: a chosen device, or cancel.
 */
package com.midario.card.ui;

import com.landicorp.robert.comm.api.k;

public interface BluetoothSelectListener{
	public void onDeviceSelected(String deviceName ,String address,k type,String devdriver );
	public void onCancel();
}
