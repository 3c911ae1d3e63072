/*
 * Handles the TLV reply for encryptData(byte[]): the value under tag 0 becomes encryptedData and
 * success is set, and an error clears success. Both paths notify slot 7, the same slot
 * readMagneticCard waits on.
 */
package com.midario.framework.swiper.bluetooth;

import android.util.Log;

import com.landicorp.device.comm.TagMapCallback;

import java.util.Map;
import java.util.Set;

class PinEncryptListener implements TagMapCallback {

	final BluetoothSwiper parent;

	PinEncryptListener(BluetoothSwiper parent) {
		this.parent = parent;
	}

	@Override
	public void onError(int code, String message) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "13加密失败: "
				+ message);
		parent.success = false;
		parent.waiter.notifyCommand(7);
	}

	@Override
	public void onTagMap(Map<Byte, String> map) {
		Set<Byte> keys = map.keySet();
		for (Byte key : map.keySet()) {
			String value = map.get(key);
			// Only tag 0 is taken and it alone notifies; a map without tag 0 notifies nothing, so
			// the wait runs to its timeout.
			switch (key) {
			case 0:
				parent.encryptedData = value;
				Log.e("landiSwiperBT", "13加密成功");
				parent.success = true;
				parent.waiter.notifyCommand(7);
				break;
			}
		}

	}
}
