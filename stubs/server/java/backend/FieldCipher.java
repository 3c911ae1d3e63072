// Part of the stand-in for the app's backend server (stubs/server): the field cipher of the wire,
// 3DES (DESede/ECB/PKCS5Padding) over UTF-8 text, written as upper-case hex. The key is the first
// 24 UTF-8 bytes of a key text, padded with the digits 0, 1, 2, ... when shorter.
package backend;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class FieldCipher {
	private FieldCipher() {
	}

	public static String encrypt(String keyText, String text) {
		return toHex(run(Cipher.ENCRYPT_MODE, keyText, text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Decrypts hex text; throws IllegalArgumentException when it is no cipher text of this key. */
	public static String decrypt(String keyText, String hex) {
		return new String(run(Cipher.DECRYPT_MODE, keyText, fromHex(hex)), StandardCharsets.UTF_8);
	}

	static byte[] keyBytes(String keyText) {
		byte[] text = (keyText == null ? "" : keyText).getBytes(StandardCharsets.UTF_8);
		byte[] key = new byte[24];
		for (int i = 0; i < key.length; i++) {
			key[i] = i < text.length ? text[i] : (byte) ('0' + (i - text.length) % 10);
		}
		return key;
	}

	private static byte[] run(int mode, String keyText, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(keyBytes(keyText), "DESede"));
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new IllegalArgumentException("cipher: " + e.getMessage(), e);
		}
	}

	static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0f, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0x0f, 16)));
		}
		return sb.toString();
	}

	static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0 || hex.length() == 0) {
			throw new IllegalArgumentException("not hex cipher text");
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex cipher text");
			}
			data[i] = (byte) (hi << 4 | lo);
		}
		return data;
	}

	/** By hand: java backend.FieldCipher enc|dec KEYTEXT VALUE (for curl tries). */
	public static void main(String[] args) {
		System.out.println("dec".equals(args[0]) ? decrypt(args[1], args[2]) : encrypt(args[1], args[2]));
	}
}
