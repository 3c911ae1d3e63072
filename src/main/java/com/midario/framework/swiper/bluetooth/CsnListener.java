/*
 * Handles the CSN reply for getCsn: success stores the prompt as csn, and an error marks the
 * device not ready; both paths notify slot 1.
 */
package com.midario.framework.swiper.bluetooth;

import com.landicorp.device.comm.PromptCallback;

class CsnListener implements PromptCallback {

	private final BluetoothSwiper parent;

	CsnListener(BluetoothSwiper parent) {
		this.parent = parent;
	}

	@Override
	public void onError(int code, String error) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "读取CSN号失败" + error);
		// Makes isConnected report false; csn keeps its previous value.
		parent.deviceReady = false;
		parent.waiter.notifyCommand(1);
	}

	@Override
	public void onPrompt(String prompt) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "onGetUserDataSucc"
				+ prompt);

		parent.csn = prompt;
		parent.waiter.notifyCommand(1);
	}

}
