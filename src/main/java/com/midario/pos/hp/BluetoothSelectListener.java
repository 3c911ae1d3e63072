/*
 * Callbacks for the Bluetooth device list. Cancelling returns to the previous screen. Selecting a
 * device logs its details, releases the list view, sends status 16 and then opens the swiper with
 * the tempDev string.
 */
package com.midario.pos.hp;

import com.midario.zztong.hp.log.Logger;
import com.midario.card.ui.BluetoothDeviceListView;
import com.landicorp.robert.comm.api.k;

class BluetoothSelectListener implements com.midario.card.ui.BluetoothSelectListener {

	final ConnectSwiperHandler handler;
	final BluetoothDeviceListView dialog;
	final ConnectSwiperActivity activity;

	BluetoothSelectListener(ConnectSwiperHandler ConnectSwiperHandler,
			BluetoothDeviceListView dialog, ConnectSwiperActivity activity) {
		this.handler = ConnectSwiperHandler;
		this.dialog = dialog;

		this.activity = activity;
	}

	@Override
	public void onCancel() {
		activity.goBack();
	}

	@Override
	public void onDeviceSelected(String deviceName, String deviceid,
			k d, String tempDev) {
		Logger
				.info("lfp", "SWIPER_BLUETOOTH_SELECT--" + "devicename : "
						+ deviceName + "deviceid : " + deviceid + "channel : "
						+ d + "deviceInfo : " + tempDev);
		dialog.release();

		// Status 16 is the value ConnectSwiperHandler handles by showing the
		// wait-for-Bluetooth-binding layout.
		activity.sendStatus(16);
		activity.openSwiperAt(tempDev);
	}
}
