/*
 * Ends the trade that PbocStartCallback starts. Both the error and result paths log and wake the
 * waiter on command 15, reaching it through owner.owner, the BluetoothSwiper behind the start
 * callback.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.landicorp.android.comm.TransactionListener;
import com.landicorp.android.transaction.model.ResponseData;

class TradeCallback implements TransactionListener {

	final PbocStartCallback owner;

	TradeCallback(PbocStartCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onError(int error, String message) {
		Logger.info("landiSwiperBT", "交易失败" + message);
		owner.owner.waiter.notifyCommand(15);
	}

	@Override
	public void onResult(ResponseData data) {
		// The response payload is only logged as hex; nothing from it is stored on the swiper.
		Logger.info("landiSwiperBT",
				"emv联机处理成功" + HexUtils.toHexString(data.getPayload()));
		owner.owner.waiter.notifyCommand(15);
	}

}
