/*
 * Callback that reports the chosen swiper's name, its list's model numbers, its SwiperType and its
 * row.
 */
package com.midario.card.ui;

import com.midario.framework.swiper.SwiperType;

/**
 * 选择刷卡器的事件监听
 *
 */
public interface OnSwiperTypeSelectListener {
	public void onTypeSelected(String swiperdesc, int[] swipermodels,
                               SwiperType swipertype, int selected);
}
