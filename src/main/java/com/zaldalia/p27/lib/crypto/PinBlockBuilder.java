/*
 * Builds a framed command of two lead chars, a packed length, four serial chars, the body, a
 * header-length char and an XOR check byte, and separately a PIN block encrypted with triple DES
 * under a hex key. Both treat chars as single bytes through ByteUtils.
 */
package com.zaldalia.p27.lib.crypto;

public class PinBlockBuilder {
	/**
	 * 构造指令
	 */
	public static byte[] buildMessageBlock(char charToD4, char charZC1,
			char charSN1, char charSN2, char charSn3, char charSn4,
			byte[] byteMessage, char cHeaderLen) {
		char cLrc = 0x00;
		int s_Contant = 4;
		int strLenDa = s_Contant;
		if (byteMessage != null) {
			strLenDa = strLenDa + byteMessage.length;
		}
		// The length counts the four serial chars plus the body, written as four decimal digits
		// and read back as hex, so 14 becomes bytes 0x00 0x14; it must stay at most 9999, since
		// five digits are odd and hexStringToBytes returns null for them.
		String strLen = strLenDa + "";
		int iLen = strLen.length();
		for (int i = iLen; i < 4; i++) {
			strLen = "0" + strLen;
		}
		byte[] byteLen = ByteUtils.hexStringToBytes(strLen);
		char[] cLen = ByteUtils.toCharArray(byteLen);
		String strHead = String.valueOf(cLen[0]) + String.valueOf(cLen[1])
				+ String.valueOf(charSN1)
				+ String.valueOf(charSN2) + String.valueOf(charSn3)
				+ String.valueOf(charSn4);
		byte[] bytesHead = ByteUtils.stringToBytes(strHead);
		byte[] byteSocketSend = null;
		int iLenHead = bytesHead.length;
		int iLenBody = 0;
		if (byteMessage != null) {
			iLenBody = byteMessage.length;
		}
		int iLenTotleExHD = iLenHead + iLenBody;
		byte[] byteCheckCode = new byte[iLenTotleExHD];
		System.arraycopy(bytesHead, 0, byteCheckCode, 0, iLenHead);
		if (byteMessage != null) {
			System.arraycopy(byteMessage, 0, byteCheckCode, iLenHead, iLenBody);
		}
		// The check byte covers the six head bytes and the body, not charToD4, charZC1 or
		// cHeaderLen.
		cLrc = ByteUtils.xorChecksum(byteCheckCode);
		ByteUtils.logDebug("PackageOrder", "cLrc::" + cLrc + ">>>(int) cLrc::"
				+ (int) (cLrc));
		String strHeadCopal = "" + charToD4 + charZC1;
		byte[] byteHead = ByteUtils.stringToBytes(strHeadCopal);
		int iLenHeadCopal = byteHead.length;
		String strEnCopal = cHeaderLen + "" + cLrc;
		byte[] byteCopal = ByteUtils.stringToBytes(strEnCopal);
		int iLenCopal = byteCopal.length;
		// Output order: charToD4, charZC1, length and serial head, body, cHeaderLen, check byte.
		byteSocketSend = new byte[iLenHeadCopal + iLenHead + iLenBody
				+ iLenCopal];
		System.arraycopy(byteHead, 0, byteSocketSend, 0, iLenHeadCopal);
		System.arraycopy(bytesHead, 0, byteSocketSend, iLenHeadCopal, iLenHead);
		if (byteMessage != null) {
			System.arraycopy(byteMessage, 0, byteSocketSend, iLenHeadCopal
					+ iLenHead, iLenBody);
		}
		System.arraycopy(byteCopal, 0, byteSocketSend, iLenTotleExHD
				+ iLenHeadCopal, iLenCopal);
		return byteSocketSend;
	}

	/**
	 * 构造pinblock
	 */
	public static String buildPinBlock(String pins, String skvalue) {
		byte[] pinBlock = null;
		String pinBlockEnc = "";
		String spins = pins;
		int len = spins.length();
		// pin不足14位，补足为'F'
		for (int i = 0; i < 14 - len; i++) {
			spins = spins + "F";
		}
		char c = (char) len;
		String slen = ByteUtils.bytesToHex(ByteUtils.stringToBytes(c + ""));
		// Example: PIN 123456 gives length byte 06 and padded digits 123456FFFFFFFF, so
		// 06123456FFFFFFFF is one 8-byte block, as the unpadded cipher needs.
		String pinStr = slen + spins;
		pinBlock = ByteUtils.hexStringToBytes(pinStr);
		byte[] skbytes = ByteUtils.hexStringToBytes(skvalue);
		pinBlockEnc = ByteUtils.bytesToHex(TripleDesCipher.tripleDesEncrypt(skbytes, pinBlock));
		ByteUtils.logDebugOut("PackageOrder", "PinBlock_Enc::" + pinBlockEnc);
		return pinBlockEnc;
	}
}
