package com.garlalia.core.utils;

public class StringUtils {

	/**
	 * True for null, empty or whitespace only.
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * True for a blank string or the text "null" (what a JSON null often turns into).
	 */
	public static boolean equalsNull(String str) {
		return isBlank(str) || "null".equalsIgnoreCase(str.trim());
	}
}
