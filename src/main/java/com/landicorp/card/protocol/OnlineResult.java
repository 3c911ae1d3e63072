/*
 * Holds a Decision and raw response bytes. Both start null, and only the data has a getter.
 */
package com.landicorp.card.protocol;

public class OnlineResult {
	private Decision decision = null;
	private byte[] data = null;
	
	public OnlineResult() {
		
	}
	
	public void setDecision(Decision decision) {
		this.decision = decision;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return this.data;
	}

}
