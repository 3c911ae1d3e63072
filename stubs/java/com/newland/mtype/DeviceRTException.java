// Stand-in for the Newland reader SDK's DeviceRTException (com.newland.mtype, not in the tree): a reader failure with its code.
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {
	public final int code;

	public DeviceRTException(int code, String message) {
		super(message);
		this.code = code;
	}

	public DeviceRTException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}
}
