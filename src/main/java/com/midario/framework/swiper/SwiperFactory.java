/*
 * Builds and connects the reader chosen by SwiperType and hooks it behind the shared static
 * current swiper, which starts as an ApiSwiper. openSwiper first disables the previous mode on
 * current, then creates a type-specific reader from the application context, many wrapped in
 * BusinessSwiper, and finally sets the new reader as current's callback. current itself is never
 * replaced here.
 */
package com.midario.framework.swiper;

import android.content.Context;

import com.midario.framework.swiper.bluetooth.BluetoothSwiper;

public class SwiperFactory {

	private static SwiperInterface current = new ApiSwiper();
	
	public static SwiperInterface getCurrent() {
		return current;
	}
	
	/**
	 * Returns false when current is null, the type builds no reader, or the new reader reports not
	 * connected; a null type throws NullPointerException at the switch.
	 */
	public static boolean openSwiper(Context context, SwiperType type, String address) {

		if (current == null) {
			return false;
		}
		// 去使能上一个刷卡器.
		current.enableMode(null);

		// enableMode(null) has already run, so a failed open still leaves the previous reader
		// disabled.
		ExtendedSwiper swiper = null;
		
		// KOAL_VOICE, KOAL_BLUETOOTH and GJACK_VOICE_IC build nothing, so openSwiper returns false
		// for them.
		switch (type) {
		case KOAL_VOICE:
			break;
		case KOAL_BLUETOOTH:
			break;
		case NEWLAND_BLUETOOTH:
			swiper = new NewlandBluetoothSwiper(context.getApplicationContext(), address);
			break;
		case GJACK_VOICE_MAG:
			swiper = new BusinessSwiper(new GjackSwiper(context.getApplicationContext(), current));
			break;
		case GJACK_VOICE_IC:
			break;
		case BBPOS_VOICE:
			swiper = new BusinessSwiper(new BbposVoiceSwiper(context.getApplicationContext(), current));
			break;
		case NEWLAND_VOICE_IC:
			swiper =  new BusinessSwiper(new NewlandSwiper(context.getApplicationContext(), address));
			break;
		case M35_BLUETOOTH:
			swiper = new BluetoothSwiper(context.getApplicationContext(), address);
			break;
		case M36_BLUETOOTH:
			swiper = new com.midario.framework.swiper.bluetooth.ExtendedSwiper(context.getApplicationContext(), address);
			break;
		case ME31_BLUETOOTH:
			swiper = new PrinterSwiper(context.getApplicationContext(), address);
			break;
		case ME368_BLUETOOTH:
			swiper = new BbposM368Swiper(context.getApplicationContext(), address, current);
			break;
		case ME15_BLUETOOTH:
			swiper = new BusinessSwiper(new Me15Swiper(context.getApplicationContext(), address, current));
			break;
		case CMSET_VOICE:
			swiper = new BusinessSwiper(new CmsetSwiper(context.getApplicationContext(), current));
			break;
		case M188_BLUETOOTH:
			swiper = new BusinessSwiper(new BbposM188Swiper(context.getApplicationContext(), address, current));
			break;
		case M1218_BLUETOOTH:
			// M1218_BLUETOOTH builds the same BbposM188Swiper as M188_BLUETOOTH.
			swiper = new BusinessSwiper(new BbposM188Swiper(context.getApplicationContext(), address, current));
			break;
		case I21B_BLUETOOTH:
			swiper = new BusinessSwiper(new ItronSwiper(context.getApplicationContext(), address, current));
			break;
		case P27_BLUETOOTH:
			swiper = new BusinessSwiper(new ZaldaLiaSwiper(context.getApplicationContext(), address, current));
			break;
		}

		// Unsupported types leave no swiper to open.
		if (swiper == null || !swiper.isConnected()) {
			return false;
		}

		// 设置回调.
		current.setCallback(swiper);

		// Reached only after the new reader was registered as current's callback.
		return true;
	}
}
