/*
 * Applies the user's swiper type choice. It stores the model name and type on the activity and
 * starts the connection, then saves a pair for later auto-connect. The pair's first value is 2 for
 * a voice swiper and 1 otherwise, and its second value is the list position.
 * ConnectSwiperHandler's status 32 reads this pair back to index the model arrays; for example, a
 * Bluetooth model at position 3 saves (1, 3).
 */
package com.midario.pos.hp;

import com.midario.framework.swiper.SwiperType;
import com.midario.framework.swiper.bluetooth.DeviceLookup;
import com.midario.framework.swiper.bluetooth.IntPair;
import com.midario.zztong.hp.log.Logger;
import com.midario.card.ui.OnSwiperTypeSelectListener;

class ConnectSwiperSelectListener implements OnSwiperTypeSelectListener {
	
	final ConnectSwiperHandler handler;
	final ConnectSwiperActivity activity;

	ConnectSwiperSelectListener(ConnectSwiperHandler handler,
			ConnectSwiperActivity activity) {
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public void onTypeSelected(String mDeviceName, int[] models, SwiperType swiperModel,
                               int position) {
		Logger.info("lfp", "SWIPER_SELECT---" + "mDeviceName : " + mDeviceName
				+ "models : " + models + "swiperModel : " + swiperModel
				+ "position : " + position);
		activity.modelName = mDeviceName;
		activity.swiperType = swiperModel;
		// Connecting starts before the pair is saved, so the pair only affects later
		// auto-connects.
		activity.connectSwiper();
		IntPair model = new IntPair();
		model.first = activity.isVoiceSwiper(swiperModel) ? 2 : 1;
		model.second = position;
		DeviceLookup.getInstance(activity).setPair(model);

	}
}
