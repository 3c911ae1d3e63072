/*
 * Handles the device-close status by dropping the owner's context and reader references and
 * marking success.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;
import com.landicorp.device.comm.StatusListener;

class CloseDeviceCallback implements StatusListener {

	final BluetoothSwiper owner;

	CloseDeviceCallback(BluetoothSwiper owner) {

		this.owner = owner;
	}

	@Override
	public void onStatus() {
		Logger.info("landiSwiperBT", "closeDevice success");
		owner.context = null;
		// Once reader is null, every ExtendedSwiper print method returns false without sending
		// anything.
		owner.reader = null;
		owner.success = true;
	}
}
