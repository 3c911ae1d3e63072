// Stand-in for the card-reader SDK's CurrencyField (com.cardreader.bluetooth.sdk, not in the tree): the
// currency code, four digits, as text.
package com.cardreader.bluetooth.sdk;

public class CurrencyField {
	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
