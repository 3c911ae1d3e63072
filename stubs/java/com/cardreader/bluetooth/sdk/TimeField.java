// Stand-in for the card-reader SDK's TimeField (com.cardreader.bluetooth.sdk, not in the tree): the
// transaction time, HHMMSS, as text.
package com.cardreader.bluetooth.sdk;

public class TimeField {
	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
