package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;
import com.landicorp.device.comm.ae;

/**
 * Records the outcome only in owner.success; neither method signals owner.waiter.
 */
class CancelTradeCallback implements ae {

	final BluetoothSwiper owner;

	CancelTradeCallback(BluetoothSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void a() {
		Logger.info("landiSwiperBT", "cancleTrade success");
		owner.success = true;
	}

	@Override
	public void a(int error, String message) {
		Logger.info("landiSwiperBT", "cancleTrade fail");
		owner.success = false;
	}

}
