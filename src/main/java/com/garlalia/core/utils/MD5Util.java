package com.garlalia.core.utils;

import java.security.MessageDigest;

public class MD5Util {

	/**
	 * The 32-character lower-case hex MD5 of the string's UTF-8 bytes.
	 */
	public static String toMd5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
