/*
 * One-shot latch for Me15Swiper: a thread blocks until the device SDK delivers an event of type T,
 * then reads the event field. received is never reset, so later await calls return at once.
 */
package com.midario.framework.swiper;

import android.os.Handler;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;

class EventWaiterAp<T extends DeviceEvent> implements DeviceEventListener<T> {
	EventWaiterAp(Me15Swiper swiper) {
		this.owner = swiper;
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
		// Set before the lock is taken, so a thread leaving await sees it.
		this.event = event;
		synchronized(lock) {
			received  = true;
			lock.notify();
		}
	}
	private final Object lock = new Object();
	private boolean received = false;
	T event;

	final Me15Swiper owner;
}
