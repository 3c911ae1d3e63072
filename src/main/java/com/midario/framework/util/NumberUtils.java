package com.midario.framework.util;

import java.math.BigDecimal;

public class NumberUtils {

	/**
	 * The whole-number part of a number's text, e.g. "1250.0" or "1.25E7" (a Lua number's toString) gives "1250" or
	 * "12500000", so that Integer.parseInt accepts it. Text that is no number throws NumberFormatException.
	 */
	public static String normalize(String number) {
		return new BigDecimal(number.trim()).toBigInteger().toString();
	}
}
