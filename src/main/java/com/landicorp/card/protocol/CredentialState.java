/*
 * Three credential states, each with the byte code that CredentialAuth sends under tag FF6F.
 */
package com.landicorp.card.protocol;

public enum CredentialState {
	VALID_CANCEL((byte) 0x00),
	COMPLETE((byte) 0x01),
	CREDENTIAL_INVAILD((byte) 0x02);

	private byte code;

	CredentialState(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return this.code;
	}
}
