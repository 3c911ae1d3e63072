package com.midario.framework.swiper.bluetooth;

import com.landicorp.device.comm.ca;

/**
 * Both methods are empty; the combined display result is discarded.
 */
class ScreenTextImageCallback implements ca {

	final ExtendedSwiper owner;

	ScreenTextImageCallback(ExtendedSwiper owner) {

		this.owner = owner;

	}

	@Override
	public void a() {

	}

	@Override
	public void a(int error, String message) {

	}

}
