// Stand-in for the Newland reader SDK's ISOUtils (com.newland.mtype.util, not in the tree): hex text of bytes.
package com.newland.mtype.util;

import standin.TestCard;

public class ISOUtils {
	public static String hexString(byte[] b) {
		return TestCard.hex(b);
	}

	public static byte[] hex2byte(String s) {
		return TestCard.hex(s);
	}
}
