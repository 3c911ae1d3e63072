/*
 * Encrypts input with triple DES in ECB mode without padding, so input must be a multiple of 8
 * bytes; any exception is printed and null returned.
 */
package com.zaldalia.p27.lib.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {

	private static String defaultKeyHex = "YOUR_DEFAULT_KEY_HEX";
	private static String secondaryKeyHex = "YOUR_SECONDARY_KEY_HEX";

	public static byte[] tripleDesEncrypt(byte[] keys, byte[] input) {
		byte[] c = null;
		try {
			byte[] k = new byte[24];
			int lgKey = keys.length;
			// A 16-byte key is extended to 24 by repeating its first 8 bytes, giving K1 K2 K1;
			// 24-byte keys are used as given and other lengths return null.
			if (lgKey == 16) {
				System.arraycopy(keys, 0, k, 0, 16);
				System.arraycopy(keys, 0, k, 16, 8);
			} else if (lgKey == 24) {
				System.arraycopy(keys, 0, k, 0, 24);
			} else {
				return c;
			}
			SecretKeySpec deskey = null;
			// 生成秘钥
			deskey = new SecretKeySpec(k, "DESede");

			Cipher cipher = Cipher.getInstance("DESede/ECB/NOPadding");
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			c = cipher.doFinal(input);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e2) {
			e2.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		return c;
	}


}
