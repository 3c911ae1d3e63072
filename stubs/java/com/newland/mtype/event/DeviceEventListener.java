// Stand-in for the Newland reader SDK's DeviceEventListener (com.newland.mtype.event, not in the tree): a receiver of reader events.
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T extends DeviceEvent> {
	Handler getUIHandler();

	void onEvent(T event, Handler handler);
}
