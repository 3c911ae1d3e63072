/*
 * Reports the outcome of the connection started in the constructor by setting deviceReady; it
 * notifies no waiter slot, so nothing blocks on it.
 */
package com.midario.framework.swiper.bluetooth;

import com.landicorp.device.comm.ConnectionCallback;

class DeviceOpenListener implements ConnectionCallback {

	final BluetoothSwiper parent;

	DeviceOpenListener(BluetoothSwiper parent) {
		this.parent = parent;
	}

	@Override
	public void onError(int code, String error) {
		parent.deviceReady = false;
		com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
				"打开设备失败: " + code + " : " + error);
	}

	@Override
	public void onConnection() {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT",
				"打开设备成功: " + parent.deviceInfo.a());
		parent.deviceReady = true;
	}

}
