// Part of the stand-in for the app's backend server (stubs/server): what the action classes share:
// replies, failures, finding the calling user, SMS code checks.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.TestCard;

abstract class ActionSet {
	final LocalBackend backend;
	final Store store;

	ActionSet(LocalBackend backend) {
		this.backend = backend;
		this.store = backend.store;
	}

	abstract void register(Map<String, LocalBackend.Action> actions);

	static Map<String, Object> reply() {
		return new LinkedHashMap<String, Object>();
	}

	/** Success with responseCode 0 as a number (read as String or Double by the app). */
	static Map<String, Object> ok() {
		Map<String, Object> m = reply();
		m.put("responseCode", 0);
		return m;
	}

	static Request.Fault fail(String code, String message) {
		return new Request.Fault(code, message);
	}

	/** The user named by the E field (login account, or phone where the app sends one). */
	Store.User user(Request r, String field) {
		String id = r.e(field);
		Store.User u = id.length() == 0 ? null : store.byAccountOrPhone(id);
		if (u == null) {
			if (r.session.account != null && id.length() == 0) {
				u = store.byAccount(r.session.account);
			}
			if (u == null) {
				throw fail("E001", "用户不存在");
			}
		}
		return u;
	}

	/** The user of the request: the account field if sent, else the phone field, else the session's login. */
	Store.User caller(Request r) {
		if (r.has("account")) {
			return user(r, "account");
		}
		if (r.has("phone")) {
			return user(r, "phone");
		}
		Store.User u = r.session.account == null ? null : store.byAccount(r.session.account);
		if (u == null) {
			throw fail("S001", "请先登录");
		}
		return u;
	}

	void checkCode(String action, String phone, String code) {
		long valid = backend.getInt("sms.validSeconds", 300) * 1000L;
		if (code.length() == 0 || !store.checkSms(action, phone, code, valid)) {
			throw fail("E101", "短信验证码错误或已过期");
		}
	}

	/**
	 * Whether a PIN block (hex) opens to the card's PIN (standin.card.pin, as the stand-in readers
	 * have it): the block under the PIN key or one of the reader's keys, ISO format 0 with or without the PAN.
	 */
	static boolean pinMatches(String hex, String pan, List<byte[]> readerKeys) {
		if (!hex.matches("[0-9A-Fa-f]{16}")) {
			return false;
		}
		List<byte[]> keys = new ArrayList<byte[]>(readerKeys);
		keys.add(0, TestCard.pinKey());
		byte[] panBlock = TestCard.hex(panField(pan));
		for (byte[] key : keys) {
			byte[] clear = TestCard.decrypt(key, FieldCipher.fromHex(hex));
			for (byte[] mask : new byte[][] { panBlock, new byte[8] }) {
				byte[] b = new byte[8];
				for (int i = 0; i < 8; i++) {
					b[i] = (byte) (clear[i] ^ mask[i]);
				}
				String block = FieldCipher.toHex(b);
				int n = Character.digit(block.charAt(1), 16);
				if (block.matches("0[4-9A-C]\\d{" + n + "}F*") && block.substring(2, 2 + n).equals(TestCard.pin())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The PAN part of an ISO format 0 PIN block: 4 zero digits and the 12 digits before the check digit. */
	static String panField(String pan) {
		String acct = "000000000000" + (pan.length() > 1 ? pan.substring(0, pan.length() - 1) : "");
		return "0000" + acct.substring(acct.length() - 12);
	}

	/** Amounts on the wire are whole cents. */
	static long cents(String s) {
		try {
			return Math.round(Double.parseDouble(s.trim()));
		} catch (NumberFormatException e) {
			throw fail("E102", "金额有误");
		}
	}

	static String mask(String card) {
		return card.length() < 10 ? card : card.substring(0, 6) + "******" + card.substring(card.length() - 4);
	}

	String text(String key, String def) {
		return backend.get(key, def);
	}
}
