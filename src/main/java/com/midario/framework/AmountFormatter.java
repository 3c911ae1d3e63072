package com.midario.framework;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the sensitive request and reply fields: 3DES (DESede/ECB/PKCS5Padding) over the UTF-8 text, written
 * as upper-case hex. Mode 1 encrypts a value before it is sent, mode 0 decrypts a value read from a reply.
 * The key is primaryConfig until a key exchange has been answered; from then on it is the seed that the
 * exchange sent (encrypted under secondaryConfig) in the X-HPKeyExchange header. No exchange runs while
 * secondaryConfig is empty.
 */
public class AmountFormatter {
	public static String primaryConfig;
	public static String secondaryConfig;

	private static AmountFormatter instance;

	private String seed;
	private String sessionKey;

	public static synchronized AmountFormatter getInstance() {
		if (instance == null) {
			instance = new AmountFormatter();
		}
		return instance;
	}

	/**
	 * @param key key text to use instead of the current one; null for the current key
	 */
	public String crypt(String data, int mode, Object key) {
		if (data == null) {
			return mode == 1 ? crypt("", mode, key) : null;
		}
		String keyText = key != null ? key.toString() : currentKey();
		try {
			if (mode == 1) {
				return toHex(run(Cipher.ENCRYPT_MODE, keyText, data.getBytes("UTF-8")));
			}
			return new String(run(Cipher.DECRYPT_MODE, keyText, fromHex(data)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The seed of a key exchange, encrypted under secondaryConfig. */
	public String encrypt(byte[] data) {
		try {
			return toHex(run(Cipher.ENCRYPT_MODE, secondaryConfig, data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The seed to exchange with the next request, or null when no exchange is due. */
	public synchronized String getSeed() {
		if (secondaryConfig == null || secondaryConfig.length() == 0 || sessionKey != null) {
			return null;
		}
		if (seed == null) {
			byte[] bytes = new byte[12];
			new SecureRandom().nextBytes(bytes);
			seed = toHex(bytes);
		}
		return seed;
	}

	/** The server's answer to the exchange; null drops the exchanged key so that the next request exchanges anew. */
	public synchronized void setKeyExchange(String value) {
		if (value == null) {
			sessionKey = null;
			seed = null;
		} else if (seed != null) {
			sessionKey = seed;
		}
	}

	private synchronized String currentKey() {
		return sessionKey != null ? sessionKey : primaryConfig;
	}

	private static byte[] run(int mode, String keyText, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes(keyText), "DESede"));
		return cipher.doFinal(input);
	}

	/** The first 24 UTF-8 bytes of the key text, padded with the digits 0, 1, 2, ... when shorter. */
	static byte[] keyBytes(String keyText) throws Exception {
		byte[] text = (keyText == null ? "" : keyText).getBytes("UTF-8");
		byte[] key = new byte[24];
		for (int i = 0; i < key.length; i++) {
			key[i] = i < text.length ? text[i] : (byte) ('0' + (i - text.length) % 10);
		}
		return key;
	}

	private static String toHex(byte[] data) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			sb.append(Character.toUpperCase(Character.forDigit((data[i] >> 4) & 0x0f, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(data[i] & 0x0f, 16)));
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
