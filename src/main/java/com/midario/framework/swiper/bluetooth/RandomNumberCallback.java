/*
 * Stores the seed string from the device's random-number read in owner.deviceSeed and wakes the
 * waiter on command 5.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;
import com.landicorp.device.comm.PromptCallback;

class RandomNumberCallback implements PromptCallback {

	final BluetoothSwiper owner;

	RandomNumberCallback(BluetoothSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void onError(int error, String message) {
		Logger.info("landiSwiperBT", "读取随机数失败" + message);
		// On error deviceSeed is not written; the notify still ends the wait on command 5.
		owner.waiter.notifyCommand(5);
	}

	@Override
	public void onPrompt(String seed) {
		Logger.info("landiSwiperBT", "读取随机数成功" + seed);
		owner.deviceSeed = seed;
		owner.waiter.notifyCommand(5);
	}

}
