/*
 * One-shot latch: a thread blocks until the device SDK delivers an event of type T, then reads it
 * from the event field. received is never reset, so after the first event await returns at once.
 */
package com.midario.framework.swiper;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

class EventWaiter<T extends DeviceEvent> implements DeviceEventListener<T> {
	EventWaiter(NewlandBluetoothSwiper swiper) {
		this.swiper = swiper;
	}

	// Blocks until an event has been received.
	void await() throws InterruptedException {

		synchronized(lock) {
			if (!received) {
				lock.wait();
			}
		}
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}

	@Override
	public void onEvent(T event, Handler handler) {
		// Assigned before the lock is taken, so a thread leaving await sees it.
		this.event = event;
		synchronized(lock) {
			received  = true;
			lock.notify();
		}
	}
	private final Object lock = new Object();
	private boolean received = false;
	T event;

	final NewlandBluetoothSwiper swiper;
}
