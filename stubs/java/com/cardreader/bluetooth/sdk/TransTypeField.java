// Stand-in for the card-reader SDK's TransTypeField (com.cardreader.bluetooth.sdk, not in the tree): the
// transaction type, two digits, as text.
package com.cardreader.bluetooth.sdk;

public class TransTypeField {
	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
