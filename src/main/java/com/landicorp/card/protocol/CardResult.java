/*
 * Holds an AcDecision outcome and raw bytes. Both start null and are stored as given.
 */
package com.landicorp.card.protocol;

public class CardResult {
	private AcDecision result = null;
	private byte[] data = null;
	
	public CardResult() {
	}

	public void setResult(AcDecision result) {
		this.result = result;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return this.data;
	}
}
