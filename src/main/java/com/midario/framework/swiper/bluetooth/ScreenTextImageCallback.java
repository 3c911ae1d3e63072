/*
 * Completion callback for ExtendedSwiper.printStringAndBitmap; both handlers are empty, so results
 * never reach the owner.
 */
package com.midario.framework.swiper.bluetooth;

import com.landicorp.device.comm.TransactionCallback;

class ScreenTextImageCallback implements TransactionCallback {

	final ExtendedSwiper owner;

	ScreenTextImageCallback(ExtendedSwiper owner) {

		this.owner = owner;

	}

	@Override
	public void onDismiss() {

	}

	@Override
	public void onError(int error, String message) {

	}

}
