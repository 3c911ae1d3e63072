/*
 * Completion callback for ExtendedSwiper.printString; both handlers are empty, so display results
 * never reach the owner.
 */
package com.midario.framework.swiper.bluetooth;

import com.landicorp.device.comm.TransactionCallback;

class ScreenTextCallback implements TransactionCallback {

	final ExtendedSwiper owner;

	ScreenTextCallback(ExtendedSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss() {

	}

	@Override
	public void onError(int error, String message) {

	}

}
