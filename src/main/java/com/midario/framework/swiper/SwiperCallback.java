package com.midario.framework.swiper;

import com.midario.framework.swiper.listener.SwipeListener;

import java.util.HashMap;

/**
 * Overloads of onSwiperStatus differ by payload: PIN and psam data, an IC fallback flag, card fields, or
 * a card number.
 */
public abstract interface SwiperCallback extends SwipeListener
{
	public abstract void onSwiperStatus(int resultTag, int swiperType, String psdOrTips, String psamId, String card_psw);

	public abstract void onSwiperStatus(int resultTag, int swiperType, String psdOrTips, boolean icFailFallback);

	public abstract void onSwiperStatus(int resultTag, int swiperType, HashMap<String, String> cardData);

	public abstract long getStartTime();

	public abstract void onSwiperStatus(int resultTag, int swiperType, String cardNo);

	public abstract void onSwiperReady();

	public abstract void onBatteryLow();

	public abstract void onIdle();
}
