/*
 * Handles the raw-data reply for computeMac, storing the MAC in encryptedData and the outcome in
 * success, then notifies slot 6.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.framework.task.HexUtils;
import com.landicorp.device.comm.RawDataCallback;

class MacListener implements RawDataCallback {
	private final BluetoothSwiper parent;

	MacListener(BluetoothSwiper parent) {
		this.parent = parent;
	}

	@Override
	public void onError(int code, String message) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "计算mac失败"
				+ message);
		parent.success = false;
		parent.waiter.notifyCommand(6);
	}

	@Override
	public void onRawData(byte[] data) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "计算mac结果"
				+ HexUtils.toHexString(data));
		String mac = HexUtils.toHexString(data);
		// Keeps the first 8 hex digits, i.e. the first 4 bytes: a reply "0123456789ABCDEF" gives
		// "01234567"; a reply shorter than 4 bytes makes substring throw.
		parent.encryptedData = mac.substring(0, 8);
		parent.success = true;
		parent.waiter.notifyCommand(6);
	}
}
