package com.garlalia.core;

/**
 * It used to generate Code string.
 * 
 */
public class EncryptString {
	static {
		// Runs once at class load. If the library is missing, loading the class fails and every
		// later use of it throws.
		System.loadLibrary("EncryptString");
	}

	private static EncryptString instance = null;

	private EncryptString() {

	}

	/**
	 * Get the single instance of EncryptString.
	 * 
	 * @return the instance.
	 */
	public static synchronized EncryptString getInstance() {
		if (instance == null) {
			instance = new EncryptString();
		}
		return instance;
	}

	/**
	 * Get the encrypt string.
	 */
	public native String GetEncryptData(final int maxLength, final String regex);

}
