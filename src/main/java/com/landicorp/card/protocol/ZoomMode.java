/*
 * Three zoom levels, each mapped to the byte code that DisplayCommand writes after the alignment
 * code.
 */
package com.landicorp.card.protocol;

public enum ZoomMode{
	NORMAL((byte)0x00),
	ZOME2X2((byte)0x01), 
	ZOME3X3((byte)0x02); 

	private byte code;

	ZoomMode(byte code){
		this.code = code;
	}

	public byte getCode() {
		return this.code;
	}
}
