package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;
import com.landicorp.device.comm.bt;

class ImportDiversifyKeyCallback implements bt {

	final BluetoothSwiper owner;

	ImportDiversifyKeyCallback(BluetoothSwiper owner) {

		this.owner = owner;
	}

	@Override
	public void a() {
		// success is set before signalling 13, so the woken waiter reads this call's outcome.
		owner.success = true;
		Logger.info("landiSwiperBT", "导入分散因子成功");
		owner.waiter.signal(13);
	}

	@Override
	public void a(int error, String message) {
		owner.success = false;
		Logger.info("landiSwiperBT", "导入分散因子失败" + message);
		owner.waiter.signal(13);
	}
}
