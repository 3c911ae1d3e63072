package com.midario.framework.swiper;

import com.midario.framework.swiper.listener.SwipeListener;

import java.util.HashMap;

/**
 * Overloads of onResult differ by payload: PIN and psam data, an IC fallback flag, card fields, or
 * a card number.
 */
public abstract interface SwiperCallback extends SwipeListener
{
	public abstract void onResult(int resultTag, int swiperType, String psdOrTips, String psamId, String card_psw);

	public abstract void onResult(int resultTag, int swiperType, String psdOrTips, boolean icFailFallback);

	public abstract void onResult(int resultTag, int swiperType, HashMap<String, String> cardData);

	public abstract long getTimeout();

	public abstract void onResult(int resultTag, int swiperType, String cardNo);

	public abstract void onCancel();

	public abstract void onFinish();
}
