/*
 * Reads the result of an ordered broadcast and, unless a receiver set swiper_result to true, posts
 * a ResendTask that re-dispatches the stored intent after 200 ms.
 */
package com.midario.framework.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.midario.zztong.hp.log.Logger;

class ResendReceiver extends BroadcastReceiver {

	final SwiperDetectService service;
	final Intent intent;
	ResendReceiver(SwiperDetectService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void onReceive(Context context, Intent received) {

		Bundle bundle = getResultExtras(true);

		// getResultExtras(true) creates the bundle if absent, and a missing key reads false, so no
		// answer at all also triggers a resend.
		boolean result = bundle.getBoolean("swiper_result");
		if (!result) {
			Logger.info("SwiperDetectService", "resend");
			new Handler(Looper.getMainLooper()).postDelayed(new ResendTask(this), 200);
		}
	}
}
