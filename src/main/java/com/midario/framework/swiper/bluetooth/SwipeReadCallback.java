/*
 * Handles the track data returned for a card read. On error it maps the code into swipeResult and
 * wakes command 15. On success it copies the expiry date, the track 1 account, the track 3
 * sequence number and track 2 into owner.resultFields, and puts the account into swipeResult. The
 * success path does not notify the waiter.
 */
package com.midario.framework.swiper.bluetooth;

import android.text.TextUtils;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.landicorp.card.protocol.TrackData;
import com.landicorp.device.comm.InsertResponseCallback;

import java.util.Locale;

class SwipeReadCallback implements InsertResponseCallback {

	final BluetoothSwiper owner;

	SwipeReadCallback(BluetoothSwiper owner) {
		this.owner = owner;
	}

	@Override
	public void onError(int error, String message) {
		Logger.info("landiSwiperBT", "startPBOCOnError 读取二磁道失败:" + message);
		owner.swipeResult.status = owner.toSwipeResult(error);
		owner.waiter.notifyCommand(15);
	}

	@Override
	public void onInsertResponse(TrackData trackData) {
		String plainExpireDate = trackData.getExpiryDate();
		if (!TextUtils.isEmpty(plainExpireDate)) {
			// Only the first four characters are kept, so the value needs at least four; for
			// example "251231" becomes "2512".
			plainExpireDate = plainExpireDate.substring(0, 4);
			Logger.info("FDL", "LandiSwiper  -- plainExpireDate:"
					+ plainExpireDate);
			owner.resultFields.put("plainExpireDate", plainExpireDate);
		} else {
			Logger.info("landiSwiperBT", "LandiSwiper IC card but no plainExpireDate");
		}

		Logger.info("landiSwiperBT", "onEMVProcessSucc 成功 ExpireDate: "
				+ plainExpireDate);

		String plainAccount = trackData.getTrack1();

		// Track 1 must be non-null here, since it is uppercased below without a check.
		owner.swipeResult.accountData = plainAccount;
		owner.resultFields
				.put("PlainAccountKey", plainAccount.toUpperCase(Locale.US));

		String icnumber = trackData.getTrack3();
		if (!TextUtils.isEmpty(icnumber)) {
			// left-pad the card sequence number to three digits
			while (icnumber.length() < 3) {
				// For example "1" becomes "001"; values of three or more characters are left
				// unchanged.
				icnumber = "0" + icnumber;
			}
			owner.resultFields.put("icnumber", icnumber);
		}

		if (!TextUtils.isEmpty(plainExpireDate)) {
			Logger.error("FDL", "LandiSwiperBT:expireData---------:"
					+ plainExpireDate);
			owner.resultFields.put("plainExpireDate", plainExpireDate);
		}

		String track2 = trackData.getTrack2();
		if (!TextUtils.isEmpty(track2)) {
			// Track 2 is stored only when non-empty, so the track2 key may be absent from
			// resultFields.
			owner.resultFields.put("track2", track2.toUpperCase(Locale.US));
		}
	}
}
