/*
 * Handles the start of a PBOC transaction. On error it maps the code into swipeResult, stops the
 * operation and wakes command 15. On data it takes the PIN block from the frame body and the chip
 * data from the header into resultFields, then marks the swipe OK. It then sends that chip data
 * back to the reader with a TradeCallback, which wakes command 15 later.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.framework.swiper.SwipeResult;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.landicorp.android.comm.PinListener;
import com.landicorp.android.transaction.model.Frame;
import com.landicorp.android.transaction.model.ExtendedFrame;

import java.util.Locale;

class PbocStartCallback implements PinListener {

	final BluetoothSwiper owner;

	PbocStartCallback(BluetoothSwiper owner) {

		this.owner = owner;

	}

	@Override
	public void onError(int error, String message) {
		Logger.info("landiSwiperBT", "onPBOCStartOnError 交易失败:" + message);
		owner.swipeResult.status = owner.toSwipeResult(error);
		owner.stopOperation();
		owner.waiter.notifyCommand(15);
	}

	@Override
	public void onData(ExtendedFrame frame) {
		Logger.info("landiSwiperBT", "onPBOCStartSuccess");

		byte[] pin = frame.getBody();
		// an all-F block means no PIN was entered
		if (pin != null
				&& "FFFFFFFFFFFFFFFF".equalsIgnoreCase(HexUtils
						.toHexString(pin))) {
			pin = null;
		}
		// A missing PIN is stored as an empty string, so the pin key is always present after
		// onData.
		if (pin != null) {
			owner.resultFields.put("pin",
					HexUtils.toHexString(pin).toUpperCase(Locale.US));
		} else {
			owner.resultFields.put("pin", "");
		}

		// The chip data comes from the header, not the body; it is hex-encoded in uppercase and
		// kept in pendingData for the request below.
		owner.pendingData = HexUtils.toHexString(frame.getHeader()).toUpperCase(
				Locale.US);
		Logger.info("landiSwiperBT", "onPBOCStartSuccess: " + owner.pendingData);// 数据域

		owner.resultFields.put("dcdata", owner.pendingData);
		// The status is OK before the trade round trip ends; TradeCallback's error path does not
		// reset it.
		owner.swipeResult.status = SwipeResult.SWIPE_OK;

		Frame data = new Frame();
		// The request header is the characters "00" as bytes, not a zero byte.
		data.setHeader("00".getBytes());
		// Decoding the hex back gives the same bytes as the incoming frame header.
		data.setBody(HexUtils.hexToBytes(owner.pendingData));

		owner.reader.requestTransactionData(data, new TradeCallback(this));
	}
}
