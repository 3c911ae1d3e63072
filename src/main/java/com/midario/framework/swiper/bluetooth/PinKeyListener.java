/*
 * Handles the keypad PIN reply for readReaderPassword, storing the PIN block as hex and setting
 * pinResult, then notifying slot 4.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.framework.swiper.SwipeResultCode;
import com.midario.framework.task.HexUtils;
import com.landicorp.device.comm.ApduCallback;

class PinKeyListener implements ApduCallback {

	final BluetoothSwiper parent;

	PinKeyListener(BluetoothSwiper parent) {
		this.parent = parent;
	}

	@Override
	public void onError(int code, String error) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "读取PIN密钥失败"
				+ error);
		// 36368 maps to TIMEOUT and 36369 to CANCEL; other codes keep the ERROR that
		// readReaderPassword preset.
		switch (code) {
		case 36368:
			 parent.pinResult = SwipeResultCode.TIMEOUT;
			break;
		case 36369:
			 parent.pinResult = SwipeResultCode.CANCEL;
			break;
		}
		parent.waiter.notifyCommand(4);
	}

	@Override
	public void onApdu(byte[] blockData) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "读取PIN密钥成功");
		parent.pinBlock = HexUtils.toHexString(blockData);
		parent.pinResult = SwipeResultCode.OK;
		parent.waiter.notifyCommand(4);
	}

}
