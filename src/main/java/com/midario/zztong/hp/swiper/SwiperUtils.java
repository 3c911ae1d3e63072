/*
 * Reads and writes card-swiper state kept in the ClientEngine key-value store: connection status,
 * description, card serial (CSN), Bluetooth MAC and on/off flags. Status "1" means connected, "0"
 * means idle, and an empty status means neither; setCsn and clear put the status into that empty
 * state. clear resets the stored entries and the current swiper's mode together.
 */
package com.midario.zztong.hp.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.pos.hp.SwiperIds;

import java.util.ArrayList;
import java.util.List;

public class SwiperUtils {
	public static void setBluetoothMac(String value) {
		ClientEngine.getInstance().putValue("bluetooth_mac", value);
	}

	public static void setBandSwiperStatus(boolean value) {
		ClientEngine.getInstance().putValue("BandSwiperStatus", value);
	}

	public static boolean isVoicePlugin() {
		return (Boolean) ClientEngine.getInstance().getValueOrDefault("voice_plugin", Boolean.FALSE);
	}


	/**
	 * Returns true when any model in the voice or Bluetooth model arrays is an encrypted
	 * SwiperType and the current swiper is ME31_BLUETOOTH; the test depends on each model only
	 * through its encrypted flag. A null context gives false.
	 */
	public static boolean isBluetoothSwiper(Context context) {
		if(context != null) {
			List<int[]> swiperTypes = new ArrayList<int[]>();
			int[] voiceSwiperTypes = context.getResources().getIntArray(SwiperIds.voice_swiper_model);
			int[] bluetoothSwiperTypes = context.getResources().getIntArray(SwiperIds.bluetooth_swiper_model);
			swiperTypes.add(voiceSwiperTypes);
			swiperTypes.add(bluetoothSwiperTypes);
			for (int[] stPart : swiperTypes) {
				for (int st : stPart) {
					// Each array entry is used as an ordinal into SwiperType.values(), so the
					// resource values must stay within the enum's range.
					if(SwiperType.values()[st].encrypted && SwiperType.ME31_BLUETOOTH == SwiperFactory.getCurrent().getSwiperType()){
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void setSwiperOn(boolean value) {
		ClientEngine.getInstance().putValue("SwiperOn", value);
	}

	public static boolean isSwiperOn() {
		return (Boolean) ClientEngine.getInstance().getValueOrDefault("SwiperOn", false);
	}

	/**
	 * True both when no status was stored and when it is the empty string, as after setCsn.
	 */
	public static boolean isStatusEmpty() {
		return TextUtils.isEmpty((String) ClientEngine.getInstance().getValue("SwiperStatus"));
	}

	/**
	 * Only a stored Boolean counts; a missing value or a value of another type reads as off.
	 */
	public static boolean isBandSwiperOn() {
		Object status = ClientEngine.getInstance().getValue("BandSwiperStatus");
		if (status == null) {
			return false;
		} else if (status instanceof Boolean) {
			return (Boolean) status;
		} else {
			return false;
		}
	}

	/**
	 * Puts the status into idle ("0") with no description, unlike clear, which leaves it empty.
	 */
	public static void reset() {
		ClientEngine.getInstance().putValue("SwiperStatus", "0");
		ClientEngine.getInstance().putValue("SwiperDescription", "");
	}

	public static void setStatus(String status, String description) {
		ClientEngine.getInstance().putValue("SwiperStatus", status);
		ClientEngine.getInstance().putValue("SwiperDescription", description);
	}

	public static boolean isConnected() {
		return "1".equals((String) ClientEngine.getInstance().getValue("SwiperStatus"));
	}

	public static boolean isIdle() {
		return "0".equals((String) ClientEngine.getInstance().getValue("SwiperStatus"));
	}

	public static String getDescription() {
		Object r = ClientEngine.getInstance().getValue("SwiperDescription");
		return null == r ? null : (String) r;
	}

	public static String getBluetoothMac() {
		return (String) ClientEngine.getInstance().getValueOrDefault("bluetooth_mac", "");
	}

	/**
	 * Because status and description are cleared first, neither isConnected nor isIdle is true
	 * right after this call.
	 */
	public static void setCsn(String csn) {
		setStatus("", "");
		ClientEngine.getInstance().putValue("CSN", csn);
	}

	public static boolean hasCsn() {
		return !TextUtils.isEmpty((String) ClientEngine.getInstance().getValue("CSN"));
	}

	public static String getCsn() {
		Object r = ClientEngine.getInstance().getValue("CSN");
		return null == r ? null : (String) r;
	}

	/**
	 * Afterwards hasCsn is false and isStatusEmpty is true.
	 */
	public static void clear() {
		SwiperUtils.setBluetoothMac(null);
		SwiperUtils.setStatus("", "");
		SwiperUtils.setCsn(null);
		SwiperUtils.setSwiperOn(false);
		SwiperFactory.getCurrent().enableMode(null);
	}
}
