package com.midario.framework.swiper.bluetooth;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.landicorp.android.comm.k;
import com.landicorp.android.transaction.model.b_2;

class TradeCallback implements k {

	final PbocStartCallback owner;

	TradeCallback(PbocStartCallback owner) {
		this.owner = owner;
	}

	@Override
	public void a(int error, String message) {
		Logger.info("landiSwiperBT", "交易失败" + message);
		// Both outcomes signal 15 and leave swipeResult untouched, so failure still reports the
		// earlier status.
		owner.owner.waiter.signal(15);
	}

	@Override
	public void a(b_2 data) {
		Logger.info("landiSwiperBT",
				"emv联机处理成功" + HexUtils.toHexString(data.a()));
		owner.owner.waiter.signal(15);
	}

}
