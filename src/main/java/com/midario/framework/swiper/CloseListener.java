/*
 * Marks the owning NewlandSwiper unavailable once the device SDK reports its connection closed.
 * onEvent casts each event to ConnectionCloseEvent, so registering it for any other event type
 * throws ClassCastException.
 */
package com.midario.framework.swiper;

import android.os.Handler;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

class CloseListener implements DeviceEventListener {
	final NewlandSwiper owner;
	CloseListener(NewlandSwiper swiper) {
		owner = swiper;
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}

	@Override
	public void onEvent(DeviceEvent event, Handler handler) {
		onConnectionClosed((ConnectionCloseEvent)event, handler);
	}

	public void onConnectionClosed(ConnectionCloseEvent event, Handler handler) {
		// A successful close and a failed close both clear available.
		if (event.isSuccess()) {
			owner.available = false;
		}
		if (event.isFailed()) {
			owner.available = false;
		}
	}
}
