/*
 * Static helpers that convert between bytes, unsigned chars, hex and plain strings, compute XOR
 * and LRC checks, format amounts and parse TLV data. Chars serve as carriers for single unsigned
 * bytes 0 to 255, so toCharArray and stringToBytes round-trip any byte array. Logging goes through
 * helpers gated by AppConstants flags.
 */
package com.zaldalia.p27.lib.crypto;

import android.util.Log;

import com.zaldalia.p27.lib.model.TlvEntry;

import java.util.ArrayList;

public class ByteUtils {

	public static void logDebug(String tag, String msg) {
		if (AppConstants.logEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void logDebugOut(String tag, String msg) {
		if (AppConstants.traceEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void logError(String tag, String errorMsg) {
		if (AppConstants.logEnabled) {
			Log.e(tag, errorMsg);
		}
	}

	public static char toChar(byte source) {
		// Masks off sign extension: byte -1 becomes char 0xFF (255), not 0xFFFF.
		return (char) ((char) source & 0xff);
	}

	public static char[] toCharArray(byte[] source) {
		char[] chars = new char[source.length];
		char charByte = (char) 0x00;
		for (int i = 0; i < chars.length; i++) {
			charByte = (char) source[i];
			chars[i] = (char) (charByte & 0xff);
		}
		return chars;
	}

	public static byte[] stringToBytes(String strSource) {
		int strLen = strSource.length();
		byte[] source = new byte[strLen];
		char charByte = (char) 0x00;
		for (int i = 0; i < source.length; i++) {
			charByte = strSource.charAt(i);
			// Keeps only the low 8 bits of each char, so a char above 0xFF loses its high byte.
			source[i] = (byte) charByte;
		}
		return source;
	}

	public static String bytesToHex(byte[] b) {
		String ret = "";
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				// Two upper-case digits per byte, zero-padded: 0x0A gives 0A and 0xFF gives FF; a
				// null array gives an empty string.
				String hex = Integer.toHexString(b[i] & 0xFF);
				int hexLen = hex.length();
				String formatedHex = hex;
				if (hexLen > 2) {
					formatedHex = hex.substring(hexLen - 2).toUpperCase();
				} else if (hexLen == 1) {
					formatedHex = "0" + hex.toUpperCase();
				} else {
					formatedHex = hex.toUpperCase();
				}
				ret = ret + formatedHex;
			}
		}
		return ret;
	}

	public static String toHexString(byte[] b, int iOff, int iLen) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int j = iOff; j < iOff + iLen; ++j) {
			// A byte formatted with %02X prints unsigned, so -1 gives FF; iOff plus iLen must not
			// pass the array's end.
			sb.append(String.format("%02X", b[j]));
		}
		return sb.toString().toUpperCase();
	}

	public static byte[] hexStringToBytes(String hexString) {
		byte[] target = null;
		int len = hexString.length();
		// Odd length returns null; each pair is parsed base 16, so 0A1B gives {0x0A, 0x1B} and a
		// non-hex pair throws NumberFormatException.
		if (len % 2 != 0) {
			return target;
		}
		target = new byte[len / 2];
		String hex = "";
		for (int i = 0; i < len; i = i + 2) {
			hex = hexString.substring(i, i + 2);
			target[i / 2] = (byte) Integer.parseInt(hex, 16);
		}
		return target;
	}

	public static String stringToHex(String str) {
		StringBuffer strHex = new StringBuffer();
		char[] charArray = str.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// No zero padding: A gives 41, but a char below 0x10 gives one digit, so output width
			// varies.
			strHex.append(Integer.toHexString(charArray[i]));
		}
		return strHex.toString();
	}

	/**
	 * xor校验
	 */
	public static char xorChecksum(byte[] source) {
		char ck = (char) 0x00;
		char temp = (char) 0x00;
		for (byte d : source) {
			temp = toChar(d);
			// XOR of all bytes as unsigned values; an empty array gives 0 and {0x01, 0x03} gives
			// 0x02.
			ck ^= temp;
		}
		return ck;
	}

	/**
	 * 翻转字节数组
	 * 
	 * @param bytes
	 *            : 待翻转的数组
	 */
	public static byte[] reverseBytes(byte[] bytes) {
		byte[] reversedBytes = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			reversedBytes[bytes.length - (i + 1)] = bytes[i];
		}
		return reversedBytes;
	}

	/**
	 * 检验LRC
	 */
	public static boolean checkLrc(String strData) {
		boolean blCheckRes = false;
		int iLen = strData.length();
		// Needs at least three chars; the last must equal the XOR of all others, e.g. A (0x41), B
		// (0x42), then char 0x03 passes.
		if (iLen >= 3) {
			String strExcludeLrc = strData.substring(0, iLen - 1);
			String strLrcTmp = strData.substring(iLen - 1, iLen);
			char[] arrstrTmp = strExcludeLrc.toCharArray();
			char cTmpChk = 0x00;
			for (int i = 0; i < iLen - 1; i++) {
				cTmpChk ^= arrstrTmp[i];
			}
			if (strLrcTmp.charAt(0) == cTmpChk) {
				blCheckRes = true;
			}
		}
		return blCheckRes;
	}

	/**
	 * Gives ten integer digits, left-padded with zeros, then two decimal digits: 12.5 gives
	 * 000000001250 and 7 gives 000000000700. Extra decimals are cut, not rounded; input with more
	 * than one dot gives an empty string.
	 */
	public static String formatAmount(String monetary) {
		String result = "";
		String[] result_fen = monetary.split("\\.");
		int fenLen = result_fen.length;
		StringBuffer resultBuffer = new StringBuffer();
		if (fenLen == 1) {
			int intempty = 10 - monetary.length();
			for (int i = 0; i < intempty; i++) {
				resultBuffer.append("0");
			}
			resultBuffer.append(result_fen[0]).append("00");
			result = resultBuffer.toString();
		} else if (fenLen == 2) {
			int decempty = 10 - result_fen[0].length();
			for (int i = 0; i < decempty; i++) {
				resultBuffer.append("0");
			}
			resultBuffer.append(result_fen[0]);
			String decimals = "";
			int decLen = result_fen[1].length();
			if (decLen > 2) {
				decimals = result_fen[1].substring(0, 2);
			} else if (decLen == 1) {
				decimals = result_fen[1] + "0";
			} else if (decLen == 2) {
				decimals = result_fen[1];
			}
			resultBuffer.append(decimals);
			result = resultBuffer.toString();
		}
		return result;
	}

	/**
	 * TLV解析
	 */
	public static ArrayList<TlvEntry> parseTlvList(byte[] byteArray) {
		try {
			int curIndex = 0;// 当前字节指向
			char l = 0x00;// TLV中的l
			char t = 0x00;// TLV中的t
			char t2 = 0x00;
			char t3 = 0x00;
			String v = "";
			ArrayList<TlvEntry> tlvList = new ArrayList<TlvEntry>();
			int iLen = byteArray.length;
			while (curIndex < iLen) {
				int tagLen;
				t = toChar(byteArray[curIndex++]);
				// A first tag byte of 0x5F, 0x9F or 0xDF takes one more byte as the second tag
				// byte.
				if ((t == 0x5F) || (t == 0x9F) || (t == 0xDF)) {
					t2 = toChar(byteArray[curIndex++]);
					tagLen = 2;
				} else {
					tagLen = 1;
				}
				if (curIndex >= iLen) {
					logError("DCCharUtils", "strLen::"
							+ byteArray.length
							+ ">>>curIndex::" + curIndex);
					return null;
				}
				l = toChar(byteArray[curIndex++]);
				// 0x81 means the length is the next byte and 0x82 the next two bytes, high first;
				// any other byte is the length itself. Example: 9F 02 01 05 gives tag 9F, second
				// byte 02, length 1, value 05.
				if (l == 0x81) {
					l = toChar(byteArray[curIndex++]);
				} else if (l == 0x82) {
					t3 = toChar(byteArray[curIndex++]);
					char deHigh = (char) (t3 << 8);
					t3 = toChar(byteArray[curIndex++]);
					char deLow = t3;
					int de = (int) (deHigh + deLow);
					l = (char) de;
				}
				int iCharL = (int) l;
				logDebugOut("DCCharUtils", "t::" + Integer.toHexString(t)
						+ ">>>l::" + iCharL);
				// A value running past the end returns null rather than a partial list; an index
				// past the end while reading a tag or length throws, and the catch below also
				// returns null.
				if (curIndex + iCharL > byteArray.length) {
					logError("DCCharUtils", "strLen::"
							+ byteArray.length
							+ ">>>curIndex::" + curIndex + ">>>len::" + iCharL);
					return null;
				}
				byte[] v_byte = new byte[iCharL];
				System.arraycopy(byteArray, curIndex, v_byte, 0, iCharL);
				v = bytesToHex(v_byte);
				logDebugOut("DCCharUtils", "v::" + v);
				curIndex = curIndex + iCharL;
				// 第二个标签字节沿用最近一次读到的值
				TlvEntry tlv = new TlvEntry();
				tlv.setTagLength(tagLen);
				tlv.setTag(t);
				tlv.setSecondTag(t2);
				tlv.setLength(iCharL);
				tlv.setValue(v);
				tlvList.add(tlv);
			}
			return tlvList;
		} catch (Exception e) {
			e.printStackTrace();
			logError("DCCharUtils",
					"praseTLVStr>>Exception e=" + e.toString());
		}
		return null;
	}
}
