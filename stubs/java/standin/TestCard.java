// Stand-in support (no vendor code): the card a stand-in reader reports and the test keys it uses,
// from System properties "standin.card.*" / "standin.key.*", with a test card by default; plus the
// DES/3DES, PIN block and MAC arithmetic the stand-ins compute with those keys.
package standin;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class TestCard {
	private TestCard() {
	}

	public static String get(String name, String def) {
		return System.getProperty("standin." + name, def);
	}

	/** "swipe" (magnetic stripe), "insert" (IC card), "tap" (contactless) or "none" (no card comes). */
	public static String mode() {
		return get("card.mode", "swipe");
	}

	public static boolean inserted() {
		return "insert".equals(mode());
	}

	public static String pan() {
		return get("card.pan", "6222600110030012345");
	}

	/** YYMM */
	public static String expiry() {
		return get("card.expiry", "2912");
	}

	public static String serviceCode() {
		return get("card.service", "swipe".equals(mode()) ? "120" : "220");
	}

	public static String sequence() {
		return get("card.seq", "001");
	}

	public static String track2() {
		return get("card.track2", pan() + "D" + expiry() + serviceCode() + "0000000000");
	}

	public static String track3() {
		return get("card.track3", "");
	}

	public static String csn() {
		return get("device.csn", "5A4B00000000001234");
	}

	public static String ksn() {
		return get("device.ksn", "FFFF9876543210E00001");
	}

	public static String pin() {
		return get("card.pin", "123456");
	}

	/** 16-byte test keys: data, PIN, MAC. */
	public static byte[] dataKey() {
		return hex(get("key.data", "0123456789ABCDEFFEDCBA9876543210"));
	}

	public static byte[] pinKey() {
		return hex(get("key.pin", "11111111111111112222222222222222"));
	}

	public static byte[] macKey() {
		return hex(get("key.mac", "33333333333333334444444444444444"));
	}

	public static byte[] hex(String s) {
		if (s == null) {
			return new byte[0];
		}
		s = s.replace(" ", "");
		if ((s.length() & 1) != 0) {
			s = s + "0";
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	public static String hex(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format(Locale.US, "%02X", x & 0xff));
		}
		return sb.toString();
	}

	/** 3DES (or DES for an 8-byte key) ECB over data zero-padded to 8 bytes. */
	public static byte[] encrypt(byte[] key, byte[] data) {
		return crypt(Cipher.ENCRYPT_MODE, key, pad(data));
	}

	public static byte[] decrypt(byte[] key, byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, key, pad(data));
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data) {
		try {
			Cipher c;
			if (key.length == 8) {
				c = Cipher.getInstance("DES/ECB/NoPadding");
				c.init(mode, new SecretKeySpec(key, "DES"));
			} else {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
				c = Cipher.getInstance("DESede/ECB/NoPadding");
				c.init(mode, new SecretKeySpec(k, "DESede"));
			}
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static byte[] pad(byte[] data) {
		int n = (data.length + 7) / 8 * 8;
		if (n == 0) {
			n = 8;
		}
		byte[] out = new byte[n];
		System.arraycopy(data, 0, out, 0, data.length);
		return out;
	}

	/** ANSI X9.8 PIN block (format 0) with the PAN, encrypted with the PIN key. */
	public static byte[] pinBlock(String pin, String pan) {
		byte[] p = hex(String.format(Locale.US, "%02d", pin.length()) + pin + "FFFFFFFFFFFFFFFF".substring(0, 14 - pin.length()));
		String digits = pan == null ? "" : pan.replaceAll("[^0-9]", "");
		String acct = digits.length() > 1 ? digits.substring(0, digits.length() - 1) : digits;
		while (acct.length() < 12) {
			acct = "0" + acct;
		}
		byte[] a = hex("0000" + acct.substring(acct.length() - 12));
		for (int i = 0; i < 8; i++) {
			p[i] ^= a[i];
		}
		return encrypt(pinKey(), p);
	}

	/** ANSI X9.9 / X9.19 CBC MAC with the MAC key (zero padding), 8 bytes. */
	public static byte[] mac(byte[] data) {
		byte[] key = macKey();
		byte[] left = new byte[8];
		System.arraycopy(key, 0, left, 0, 8);
		byte[] block = new byte[8];
		byte[] d = pad(data);
		for (int off = 0; off < d.length; off += 8) {
			for (int i = 0; i < 8; i++) {
				block[i] ^= d[off + i];
			}
			block = encrypt(left, block);
		}
		if (key.length >= 16) {
			byte[] right = new byte[8];
			System.arraycopy(key, 8, right, 0, 8);
			block = encrypt(left, decrypt(right, block));
		}
		return block;
	}

	/**
	 * EMV data of an IC card read for an amount (12 digits): tag to hex value, in order. The
	 * cryptogram 9F26 is the MAC of the amount, country, TVR, currency, date, type and the
	 * unpredictable number under the data key.
	 */
	public static java.util.LinkedHashMap<String, String> emvData(String amount12, String type2) {
		java.util.LinkedHashMap<String, String> m = new java.util.LinkedHashMap<String, String>();
		String date = new java.text.SimpleDateFormat("yyMMdd", Locale.US).format(new java.util.Date());
		byte[] un = new byte[4];
		new java.util.Random().nextBytes(un);
		m.put("9F02", amount12);
		m.put("9F03", "000000000000");
		m.put("9F1A", "0156");
		m.put("95", "0000000000");
		m.put("5F2A", "0156");
		m.put("9A", date);
		m.put("9C", type2);
		m.put("9F37", hex(un));
		m.put("82", "7C00");
		m.put("9F36", get("card.atc", "0001"));
		m.put("9F27", "80");
		m.put("9F10", "07010103A0A000010A01000000000000000000");
		m.put("9F33", "E0F1C8");
		m.put("9F34", "420300");
		m.put("9F35", "22");
		m.put("9F1E", hex(csn().substring(csn().length() - 8).getBytes()));
		m.put("84", get("card.aid", "A000000333010101"));
		m.put("9F09", "0020");
		m.put("9F41", "00000001");
		m.put("5F34", sequence().substring(sequence().length() - 2));
		StringBuilder in = new StringBuilder();
		for (String t : new String[] {"9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36", "9F10"}) {
			in.append(m.get(t));
		}
		byte[] ac = mac(hex(in.toString()));
		java.util.LinkedHashMap<String, String> out = new java.util.LinkedHashMap<String, String>();
		out.put("9F26", hex(ac));
		out.putAll(m);
		return out;
	}

	/** BER-TLV text of tag/value pairs (hex). */
	public static String tlv(java.util.Map<String, String> m) {
		StringBuilder sb = new StringBuilder();
		for (java.util.Map.Entry<String, String> e : m.entrySet()) {
			int len = e.getValue().length() / 2;
			sb.append(e.getKey());
			if (len > 0x7f) {
				sb.append("81");
			}
			sb.append(String.format(Locale.US, "%02X", len)).append(e.getValue());
		}
		return sb.toString();
	}

	/** Digits packed two to a byte, a trailing 'F' nibble when odd; 'D' / '=' kept as D. */
	public static byte[] packTrack(String track) {
		String t = track.replace('=', 'D');
		if ((t.length() & 1) != 0) {
			t = t + "F";
		}
		return hex(t);
	}

	/** Session key of a swipe: the data key encrypting the random number and its complement. */
	public static byte[] sessionKey(byte[] random) {
		if (random == null || random.length < 8) {
			return dataKey();
		}
		byte[] r = new byte[16];
		for (int i = 0; i < 8; i++) {
			r[i] = random[i];
			r[8 + i] = (byte) ~random[i];
		}
		return encrypt(dataKey(), r);
	}

	/** Track text (digits, D) packed and encrypted under the session key of random. */
	public static byte[] encryptTrack(String track, byte[] random) {
		return encrypt(sessionKey(random), packTrack(track));
	}

	public static String sha1(String s) {
		try {
			return hex(java.security.MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static final java.util.List<String> PRINTED = new java.util.ArrayList<String>();

	/** Records what a stand-in printer printed. */
	public static synchronized void print(String text) {
		PRINTED.add(text);
		System.out.println("[printer] " + text);
	}

	/** Everything printed so far, in order. */
	public static synchronized java.util.List<String> printed() {
		return new java.util.ArrayList<String>(PRINTED);
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** The reader's working time before it answers (standin.device.delayMs, 200 by default). */
	public static void pause() {
		try {
			Thread.sleep(Long.parseLong(get("device.delayMs", "200")));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs r on a fresh thread after pause(), as a device answer arrives. */
	public static void later(final Runnable r) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				pause();
				r.run();
			}
		}, "standin-reader");
		t.setDaemon(true);
		t.start();
	}
}
