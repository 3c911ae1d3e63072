/*
 * Turns the app's swiper_connect_state broadcast into the owner activity's unplug handling. A
 * false connected flag whose ConnectSource matches the current swiper's device mode sends event 5
 * to the owner's onSwiperStatus. It then re-enables that mode and clears the looked-up device.
 * Every broadcast that has a type index gets swiper_result true in its result extras.
 */
package com.midario.pos.hp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midario.framework.swiper.ConnectSource;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.bluetooth.DeviceLookup;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;

	public class HeadsetPlugReceiver extends BroadcastReceiver {

		final ZZTong owner;

		public HeadsetPlugReceiver(ZZTong owner) {
			super();
			this.owner = owner;
		}

		private void onSwiperDisconnected(ConnectSource connectSource) {

			this.owner.onSwiperStatus(0, 5, null, false);
			SwiperFactory.getCurrent().enableMode(connectSource);
			DeviceLookup.from(owner).setDevice(null);
		}

		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			if (action.equals("swiper_connect_state")) {
				boolean state = intent.getBooleanExtra(
						"swiper_connect_state", false);
				final int command = intent.getIntExtra(
						"swiper_type", -1);

				if (-1 != command) {
					// The -1 default for a missing extra is filtered above. Any other index
					// outside ConnectSource.values() throws ArrayIndexOutOfBoundsException.
					ConnectSource connectSource = ConnectSource.values()[command];

					if (!state) {
						Logger.info("yl", "IPersonalSwiper.SwiperType:get "
								+ SwiperFactory.getCurrent().getDeviceMode());
						if (connectSource == SwiperFactory.getCurrent()
								.getDeviceMode()) {

							Logger.info("yl",
									"IPersonalSwiper.SwiperType:do onDeviceDisconnect");
							onSwiperDisconnected(connectSource);
						}
					}

					Logger.info(this.owner.tag, "HeadsetPlugReceiver CHANNEL:" + ZZTConfig.channelId + "state: "
							+ state + " swiperType:" + connectSource);
					getResultExtras(true)
							.putBoolean(
									"swiper_result",
									true);

				}
			}
		}
	}
