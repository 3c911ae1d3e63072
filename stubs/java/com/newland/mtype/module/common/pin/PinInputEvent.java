// Stand-in for the Newland reader SDK's PinInputEvent (com.newland.mtype.module.common.pin, not in the tree): the outcome of a PIN entry: the encrypted PIN block.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class PinInputEvent extends AbstractProcessDeviceEvent {
	private final byte[] pinBlock;

	PinInputEvent(State state, Exception exception, byte[] pinBlock) {
		super(state, exception);
		this.pinBlock = pinBlock;
	}

	public byte[] getEncrypPin() {
		return pinBlock;
	}

	public byte[] getPinblock() {
		return pinBlock;
	}
}
