/*
 * Puts the PAN read from the device into owner.cardData and wakes the waiter on command 14.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;
import com.landicorp.device.comm.ModelCallback;

class PanReadCallback implements ModelCallback {

	final BluetoothSwiper owner;

	PanReadCallback(BluetoothSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void onError(int error, String message) {
		Logger.info("landiSwiperBT", "读取pan失败" + message);
		// On error cardData is not written, but the notify still lets the wait on 14 end.
		owner.waiter.notifyCommand(14);
	}

	@Override
	public void onModel(String pan) {
		Logger.info("landiSwiperBT", "读取pan成功");
		owner.cardData = pan;
		owner.waiter.notifyCommand(14);
	}

}
