/*
 * Public static fields shared across the process: logging switches, default strings and a key,
 * name strings, byte-valued chars and a counter, all writable at run time.
 */
package com.zaldalia.p27.lib.crypto;

public class AppConstants {

	/**
	 * ByteUtils reads these on each call: logEnabled gates logDebug and logError, traceEnabled
	 * gates logDebugOut.
	 */
	public static boolean logEnabled = true;
	public static boolean traceEnabled = false;

	public static String defaultSerial = "12345678";

	// 16个字节0xAA
	public static String zeroKey = new String(ByteUtils.toCharArray(ByteUtils
			.hexStringToBytes("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));
	public static String emptyText = new String("");

	public static String packageName = "com.zaldalia.p27";
	public static String signTimeKey = "signtime";
	public static String regionKey = "region_60_2";

	public static boolean offlineMode = false;

	public static char maxByte = (char) 0xff;
	public static char nullChar = (char) 0x00;
	public static char oneChar = (char) 0x01;

	public static int counter = 0;
}
