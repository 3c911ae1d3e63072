// Part of the stand-in for the app's backend server (stubs/server): one POST to <action>.do, its
// form or multipart fields, the uploaded file part, and the field cipher keys of its session
// (E fields are read through e(), D reply fields are written through d()).
package backend;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	final String action;
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	byte[] file;
	LocalBackend.Session session;
	/** Key text of the request's E fields, and of the reply's D fields. */
	String requestKey;
	String replyKey;

	Request(String action) {
		this.action = action;
	}

	/** A plain field, "" when absent. */
	public String p(String name) {
		String v = fields.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		String v = fields.get(name);
		return v != null && v.length() > 0;
	}

	/** An encrypted field, decrypted; "" when absent. Cipher text that does not decrypt ends the call with S131. */
	public String e(String name) {
		String v = fields.get(name);
		if (v == null || v.length() == 0) {
			return "";
		}
		try {
			return FieldCipher.decrypt(requestKey, v);
		} catch (IllegalArgumentException ex) {
			throw new Fault("S131", "会话密钥已失效，请重试");
		}
	}

	/** A reply value encrypted for the client. */
	public String d(String value) {
		return FieldCipher.encrypt(replyKey, value == null ? "" : value);
	}

	void parseForm(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: text parts become fields, the part with a filename becomes the file. */
	void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int next = indexOf(body, delim, start);
			int end = next < 0 ? body.length : next;
			if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(body, headEnd + 4, end - headEnd - 4);
			String name = attribute(head, "name");
			if (attribute(head, "filename") != null) {
				file = content.toByteArray();
			} else if (name != null) {
				fields.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String head, String attr) {
		int i = head.indexOf(" " + attr + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + attr + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + attr.length() + 3;
		int e = head.indexOf('"', s);
		return e < 0 ? null : head.substring(s, e);
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A failure reply: errMessage, and responseCode as text. */
	public static class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		public Fault(String code, String message) {
			super(message);
			this.code = code;
		}
	}
}
