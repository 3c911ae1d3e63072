// Stand-in for the Newland reader SDK's ConnectionCloseEvent (com.newland.mtype, not in the tree): the event of a closed reader connection.
package com.newland.mtype;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

public class ConnectionCloseEvent extends AbstractProcessDeviceEvent {
	public ConnectionCloseEvent(boolean success, Exception exception) {
		super(success ? State.SUCCESS : State.FAILED, exception);
	}
}
