// Stand-in for the Newland reader SDK's ProcessTimeoutException (com.newland.mtype, not in the tree): the reader waited in vain (no card, no PIN).
package com.newland.mtype;

public class ProcessTimeoutException extends DeviceRTException {
	public ProcessTimeoutException(String message) {
		super(-2, message);
	}
}
