// Stand-in for the Newland reader SDK's OpenCardReaderEvent (com.newland.mtype.module.common.cardreader, not in the tree): which reader module took the card.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class OpenCardReaderEvent extends AbstractProcessDeviceEvent {
	private final ModuleType[] opened;

	public OpenCardReaderEvent(State state, Exception exception, ModuleType[] opened) {
		super(state, exception);
		this.opened = opened;
	}

	public ModuleType[] getOpenedCardReaders() {
		return opened;
	}
}
