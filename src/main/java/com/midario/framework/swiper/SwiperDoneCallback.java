package com.midario.framework.swiper;

/**
 * Callback with a single completion hook, onDone, which carries no result.
 */
public interface SwiperDoneCallback {

	void onDone();
}
