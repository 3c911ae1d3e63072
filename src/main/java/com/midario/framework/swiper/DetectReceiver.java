/*
 * Logs each received broadcast together with ZZTConfig.seed, then hands the intent unchanged to
 * the service's dispatchConnectState. The service is fixed at construction.
 */
package com.midario.framework.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;

class DetectReceiver extends BroadcastReceiver {

	final SwiperDetectService service;
	DetectReceiver(SwiperDetectService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("Test", "onReceive-----------------耳机监听 ------------" + ZZTConfig.seed);
		service.dispatchConnectState(intent);
	}
}
