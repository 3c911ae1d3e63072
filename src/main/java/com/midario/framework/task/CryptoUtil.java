package com.midario.framework.task;

import com.midario.framework.AmountFormatter;
import com.midario.pos.hp.MainActivity;

/**
 * Decrypts the values that a mall page hands over, with the field cipher under the key given.
 */
public class CryptoUtil {
	static MainActivity activity;

	public static void setActivity(MainActivity mainActivity) {
		activity = mainActivity;
	}

	public static String decrypt(String data, String key) {
		return AmountFormatter.getInstance().crypt(data, 0, key);
	}
}
