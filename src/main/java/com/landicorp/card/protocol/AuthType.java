/*
 * Four authentication kinds, each tied to a one-byte code that the enum keeps private.
 */
package com.landicorp.card.protocol;

public enum AuthType {
	ONLINE_PIN_AUTH((byte) 0x01),
	OFFLINE_PIN_AUTH((byte) 0x02),
	CREDENTIAL_AUTH((byte) 0x03),
	IC_FALL_BACK((byte) 0x04);

	private byte code;

	AuthType(byte code) {
		this.code = code;
	}

}
