package com.midario.zztong.hp.util;

import com.midario.framework.AmountFormatter;

/**
 * Encrypts a value of the payment notice for the mall with the field cipher under the key given.
 */
public class SignUtil {
	public static String sign(String data, String key) {
		return AmountFormatter.getInstance().crypt(data, 1, key);
	}
}
