// Stand-in for the Newland reader SDK's DeviceOutofLineException (com.newland.mtype, not in the tree): the reader is not connected.
package com.newland.mtype;

public class DeviceOutofLineException extends DeviceRTException {
	public DeviceOutofLineException(String message) {
		super(-1, message);
	}
}
