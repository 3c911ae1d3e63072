// Stand-in for the Newland reader SDK's BlueToothV100ConnParams (com.newland.mtypex.bluetooth, not in the tree): a Bluetooth reader by its address.
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

public class BlueToothV100ConnParams extends DeviceConnParams {
	private final String address;

	public BlueToothV100ConnParams(String address) {
		this.address = address;
	}

	@Override
	public String toString() {
		return "bluetooth:" + address;
	}
}
