/*
 * Handles the track-data reply for readMagneticCard, copying all three tracks into the swiper and
 * setting success, or clearing success on error; both paths notify slot 7.
 */
package com.midario.framework.swiper.bluetooth;

import com.landicorp.device.comm.CardInfoCallback;

class TrackDataListener implements CardInfoCallback {
	private final BluetoothSwiper parent;

	TrackDataListener(BluetoothSwiper parent) {
		this.parent = parent;
	}

	@Override
	public void onError(final int code, final String message) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "获取磁道失败"
				+ message);
		// The tracks keep their previous values on error, since only success changes here.
		parent.success = false;
		parent.waiter.notifyCommand(7);
	}

	@Override
	public void onCardInfo(String track1, String track2, String track3) {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT",
				"获取磁道密文成功");
		parent.track1 = track1;
		parent.track2 = track2;
		parent.track3 = track3;
		parent.success = true;
		parent.waiter.notifyCommand(7);
	}
}
