/*
 * Runs on the main looper and re-dispatches the receiver's saved intent through its service.
 */
package com.midario.framework.swiper;

class ResendTask implements Runnable {

	final ResendReceiver receiver;
	ResendTask(ResendReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.service.dispatchConnectState(receiver.intent);
	}
}
