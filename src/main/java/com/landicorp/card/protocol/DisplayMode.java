/*
 * Three display modes, each mapped to the byte code written after the page in a DisplayCommand
 * frame.
 */
package com.landicorp.card.protocol;

public enum DisplayMode {
	TEXT((byte)0x00),
	QRCODE((byte)0x01),
	ELEC_SIGN_CACHE((byte)0x02);

	private byte code;

	DisplayMode(byte code){
		this.code = code;
	}

	public byte getCode(){
		return this.code;
	}
}
