package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;
import com.landicorp.device.comm.bg;

class PanReadCallback implements bg {

	final BluetoothSwiper owner;

	PanReadCallback(BluetoothSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void a(int error, String message) {
		Logger.info("landiSwiperBT", "读取pan失败" + message);
		// Failure also signals 14 without touching cardData, which keeps whatever it held before.
		owner.waiter.signal(14);
	}

	@Override
	public void a(String pan) {
		Logger.info("landiSwiperBT", "读取pan成功");
		owner.cardData = pan;
		owner.waiter.signal(14);
	}

}
