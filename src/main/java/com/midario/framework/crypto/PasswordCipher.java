/*
 * encrypt turns the UTF-8 text into upper-case hex ciphertext and decrypt reverses it. Both share
 * run for the DES step, and any failure, including a null argument, prints a stack trace and
 * returns null.
 */
package com.midario.framework.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Cipher of the remembered login password: DES (ECB, PKCS5 padding) under the 8-character key, written as
 * upper-case hex.
 */
public class PasswordCipher {
	public static String encrypt(String text, String key) {
		try {
			byte[] data = run(Cipher.ENCRYPT_MODE, key, text.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < data.length; i++) {
				// Masking with 0xff keeps a negative byte to two digits, so -1 becomes FF.
				sb.append(String.format("%02X", data[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String text, String key) {
		try {
			// Two hex digits per byte; an odd trailing digit is ignored.
			byte[] data = new byte[text.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(run(Cipher.DECRYPT_MODE, key, data), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] run(int mode, String key, byte[] input) throws Exception {
		// DESKeySpec reads the key's first 8 bytes and throws if there are fewer.
		Key desKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, desKey);
		return cipher.doFinal(input);
	}
}
