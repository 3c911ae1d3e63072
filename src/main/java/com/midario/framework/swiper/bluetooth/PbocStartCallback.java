package com.midario.framework.swiper.bluetooth;

import com.midario.framework.swiper.SwipeStatus;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.landicorp.android.comm.l;
import com.landicorp.android.transaction.model.d;
import com.landicorp.android.transaction.model.f;

import java.util.Locale;

class PbocStartCallback implements l {

	final BluetoothSwiper owner;

	PbocStartCallback(BluetoothSwiper owner) {

		this.owner = owner;

	}

	@Override
	public void a(int error, String message) {
		Logger.info("landiSwiperBT", "onPBOCStartOnError 交易失败:" + message);
		owner.swipeResult.status = owner.toSwipeResult(error);
		// The stop call returns before 15 is signalled, so the waiter resumes only after it.
		owner.stopOperation();
		owner.waiter.signal(15);
	}

	@Override
	public void a(f frame) {
		Logger.info("landiSwiperBT", "onPBOCStartSuccess");

		byte[] pin = frame.a();
		// an all-F block means no PIN was entered
		if (pin != null
				&& "FFFFFFFFFFFFFFFF".equalsIgnoreCase(HexUtils
						.toHexString(pin))) {
			pin = null;
		}
		if (pin != null) {
			owner.resultFields.put("pin",
					HexUtils.toHexString(pin).toUpperCase(Locale.US));
		} else {
			// An empty string instead of a missing key, so readers of "pin" always find a value.
			owner.resultFields.put("pin", "");
		}

		owner.pendingData = HexUtils.toHexString(frame.b()).toUpperCase(
				Locale.US);
		Logger.info("landiSwiperBT", "onPBOCStartSuccess: " + owner.pendingData);// 数据域

		owner.resultFields.put("dcdata", owner.pendingData);
		// Status is set before the step below; TradeCallback signals 15 on both of its outcomes.
		owner.swipeResult.status = SwipeStatus.SWIPE_OK;

		d data = new d();
		data.a("00".getBytes());
		data.b(HexUtils.hexToBytes(owner.pendingData));

		// A failure here leaves SWIPE_OK in place.
		owner.reader.a(data, new TradeCallback(this));
	}
}
