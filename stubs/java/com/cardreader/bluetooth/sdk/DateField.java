// Stand-in for the card-reader SDK's DateField (com.cardreader.bluetooth.sdk, not in the tree): the
// transaction date, YYYYMMDD, as text.
package com.cardreader.bluetooth.sdk;

public class DateField {
	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
