/*
 * Records in owner.success whether the diversification import succeeded, and wakes the waiter on
 * command 13 in both cases.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;
import com.landicorp.device.comm.RetryCallback;

class ImportDiversifyKeyCallback implements RetryCallback {

	final BluetoothSwiper owner;

	ImportDiversifyKeyCallback(BluetoothSwiper owner) {

		this.owner = owner;
	}

	@Override
	public void onRetry() {
		// success is set before notifyCommand, so the woken waiter reads the final value.
		owner.success = true;
		Logger.info("landiSwiperBT", "导入分散因子成功");
		owner.waiter.notifyCommand(13);
	}

	@Override
	public void onError(int error, String message) {
		owner.success = false;
		Logger.info("landiSwiperBT", "导入分散因子失败" + message);
		owner.waiter.notifyCommand(13);
	}
}
