/*
 * Marks the owning NewlandBluetoothSwiper unavailable once the device SDK reports its connection
 * closed, and logs the outcome under the NewlandSwiperBT tag. onEvent casts each event to
 * ConnectionCloseEvent, so it suits close events only; any other event type throws
 * ClassCastException.
 */
package com.midario.framework.swiper;

import android.os.Handler;

import com.midario.zztong.hp.log.Logger;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

class ConnectionCloseListener implements DeviceEventListener {

	final  NewlandBluetoothSwiper owner;
	ConnectionCloseListener(NewlandBluetoothSwiper swiper) {
		this.owner = swiper;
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
		// Both branches clear available, so either close outcome ends in false.
		if (event.isSuccess()) {
			Logger.error("NewlandSwiperBT", "〈〈〈〈〈DeviceEventListener〉〉〉〉〉Exception--event.isSuccess()");
			owner.available = false;
		}
		if (event.isFailed()) {
			Logger.error("NewlandSwiperBT", "〈〈〈〈〈DeviceEventListener〉〉〉〉〉Exception--event.isFailed()");
			owner.available = false;
		}
	}
}
