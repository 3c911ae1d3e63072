/*
 * Reports the outcome of a cancel-trade request to the owning BluetoothSwiper by setting its
 * success flag: true on close, false on error.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;
import com.landicorp.device.comm.CloseCallback;

class CancelTradeCallback implements CloseCallback {

	final BluetoothSwiper owner;

	CancelTradeCallback(BluetoothSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void onClose() {
		Logger.info("landiSwiperBT", "cancleTrade success");
		owner.success = true;
	}

	@Override
	public void onError(int error, String message) {
		Logger.info("landiSwiperBT", "cancleTrade fail");
		// Neither path here calls owner.waiter, unlike the key, PAN and seed callbacks.
		owner.success = false;
	}

}
