// Stand-in for the card-reader SDK's hex helper (com.cardreader.common.util.HexUtil, not in the
// tree): hex text, bit strings, and the halves of the stand-in's test key.
package com.cardreader.common.util;

import standin.TestCard;

public class HexUtil {

	public static String bytesToHex(byte[] data, int offset, int length) {
		byte[] part = new byte[length];
		System.arraycopy(data, offset, part, 0, length);
		return TestCard.hex(part);
	}

	public static byte[] hexToBytes(String hex) {
		return TestCard.hex(hex);
	}

	public static byte[] toBytes(String hex) {
		return TestCard.hex(hex);
	}

	/** "10001000" gives 0x88. */
	public static int parseBinary(String bits) {
		return Integer.parseInt(bits, 2);
	}

	public static String firstKeyHalf() {
		return TestCard.hex(TestCard.dataKey()).substring(0, 16);
	}

	public static String secondKeyHalf() {
		return TestCard.hex(TestCard.dataKey()).substring(16);
	}
}
