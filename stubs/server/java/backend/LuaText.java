// Part of the stand-in for the app's backend server (stubs/server): writes a reply as Lua table text,
// "data={...}". A Map is a table with named fields, a List an array {{...},{...}}, a String a quoted
// string, a Number a bare number (for the fields the app casts to Double).
package backend;

import java.util.List;
import java.util.Map;

public final class LuaText {
	private LuaText() {
	}

	public static String reply(Map<String, ?> data) {
		StringBuilder sb = new StringBuilder("data=");
		write(sb, data);
		return sb.toString();
	}

	static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (!first) {
					sb.append(',');
				}
				first = false;
				String key = e.getKey().toString();
				if (key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
					sb.append(key);
				} else {
					sb.append('[');
					string(sb, key);
					sb.append(']');
				}
				sb.append('=');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('{');
			boolean first = true;
			for (Object item : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append('}');
		} else if (value instanceof Number) {
			Number n = (Number) value;
			if (n instanceof Double || n instanceof Float) {
				double d = n.doubleValue();
				sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
			} else {
				sb.append(n.longValue());
			}
		} else {
			string(sb, String.valueOf(value));
		}
	}

	static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			default:
				if (c < 0x20 || c == 0x7f) {
					sb.append(String.format("\\%03d", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
