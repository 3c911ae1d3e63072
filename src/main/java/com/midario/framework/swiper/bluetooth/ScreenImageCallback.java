package com.midario.framework.swiper.bluetooth;

import com.landicorp.device.comm.ca;

/**
 * Both methods are empty, so image display failures go unreported.
 */
class ScreenImageCallback implements ca {

	final ExtendedSwiper owner;

	ScreenImageCallback(ExtendedSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void a() {

	}

	@Override
	public void a(int error, String message) {

	}

}
