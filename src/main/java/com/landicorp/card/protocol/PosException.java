/*
 * An exception carrying a numeric error code and the text that ErrorMessages gives for it.
 */
package com.landicorp.card.protocol;

public class PosException extends Exception {
	private int errorCode;
	private String errorMessage;


	public PosException(int errorCode) {
		super("");
		this.errorCode = errorCode;
		this.errorMessage = ErrorMessages.getErrorMessage(this.errorCode);
	}
}
