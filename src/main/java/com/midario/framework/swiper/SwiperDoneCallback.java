package com.midario.framework.swiper;

/**
 * Callback with a single hook, onBatteryLow, which carries no result.
 */
public interface SwiperDoneCallback {

	void onBatteryLow();
}
