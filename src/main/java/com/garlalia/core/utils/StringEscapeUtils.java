package com.garlalia.core.utils;

public class StringEscapeUtils {

	/**
	 * Escapes like a Java string literal: quotes, backslashes and control characters, and every
	 * character above 0x7f as \\uXXXX (upper-case hex). Null gives null.
	 */
	public static String escapeJava(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length() * 2);
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\b': sb.append("\\b"); break;
			case '\t': sb.append("\\t"); break;
			case '\n': sb.append("\\n"); break;
			case '\f': sb.append("\\f"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if (ch < 0x20 || ch > 0x7f) {
					sb.append(String.format("\\u%04X", (int) ch));
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}
}
