/*
 * Maps three text alignments to the byte code that DisplayCommand writes after the display mode
 * code.
 */
package com.landicorp.card.protocol;

public enum Alignment{
	MID((byte)0x00),
	LEFT((byte)0x01),
	RIGHT((byte)0x02);

	private byte code;

	Alignment(byte code){
		this.code = code;
	}

	public byte getCode(){
		return this.code;
	}

}
