/*
 * Marks the owning Me15Swiper unavailable once the device SDK reports its connection closed, and
 * logs the outcome under the NewlandSwiperME15 tag. onEvent casts each event to
 * ConnectionCloseEvent, so it suits close events only; any other type throws ClassCastException.
 */
package com.midario.framework.swiper;

import android.os.Handler;

import com.midario.zztong.hp.log.Logger;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

class CloseListenerAp implements DeviceEventListener {
	final Me15Swiper owner;
	CloseListenerAp(Me15Swiper swiper) {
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
		// Whether the close succeeded or failed, available ends false.
		if (event.isSuccess()) {
			Logger.error("NewlandSwiperME15", "〈〈〈〈〈DeviceEventListener〉〉〉〉〉Exception--event.isSuccess()");
			owner.available = false;
		}
		if (event.isFailed()) {
			Logger.error("NewlandSwiperME15", "〈〈〈〈〈DeviceEventListener〉〉〉〉〉Exception--event.isFailed()");
			owner.available = false;
		}
	}
}
