// Stand-in for the P27 reader's Bluetooth LE device entry (com.zaldalia.p27.lib.bluetooth4, not in
// the tree): the address and name of a found reader.
package com.zaldalia.p27.lib.bluetooth4;

public class BluetoothDevice2 {
	private final String address;
	private final String name;

	public BluetoothDevice2(String address, String name) {
		this.address = address;
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}
}
