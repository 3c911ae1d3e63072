package com.midario.framework.swiper.bluetooth;

import com.landicorp.device.comm.ca;

/**
 * Both methods are empty, so the display result is discarded.
 */
class ScreenTextCallback implements ca {

	final ExtendedSwiper owner;

	ScreenTextCallback(ExtendedSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void a() {

	}

	@Override
	public void a(int error, String message) {

	}

}
