/*
 * Receives the card-detection reply for waitForCard, writes swipeResult and cardType into the
 * swiper, and notifies slot 3 on both paths so the wait ends early.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.framework.swiper.SwipeResult;
import com.midario.framework.swiper.SwipeResult2;
import com.landicorp.device.comm.CardReadType;
import com.landicorp.device.comm.CardTypeCallback;

class CardSwipeListener implements CardTypeCallback {

	private final BluetoothSwiper parent;

	CardSwipeListener(BluetoothSwiper parent) {
		this.parent = parent;
	}

	@Override
	public void onCardType(CardReadType cardType) {
		parent.swipeResult = new SwipeResult2(SwipeResult.SWIPE_OK);
		parent.cardType = cardType;
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT",
				"卡片类型：" + parent.cardType.name());
		parent.waiter.notifyCommand(3);
	}

	@Override
	public void onError(int code, String error) {
		// Code 36368 becomes SWIPE_TIMEOUT and 36369 SWIPE_CANCEL; any other code leaves the
		// SWIPE_ERROR that waitForCard preset.
		switch (code) {
		case 36368:
			 // 持卡人操作超时
			 SwipeResult2 sr = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
			 parent.swipeResult = sr;
			break;
		case 36369:
			 SwipeResult2 sr1 = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
			 parent.swipeResult = sr1;
			break;
		}

		com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
				"错误：" + error);
		parent.waiter.notifyCommand(3);
	}
}
