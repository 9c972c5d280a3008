/*
 * A lazily built singleton that tells whether a string reaches a length threshold of 2000 chars.
 */
package org.velreren.basecore.util;

import android.text.TextUtils;

/**
 * Class for check and supervise large sp value.
 */
public final class LargeValueChecker {
	private volatile static LargeValueChecker instance;
	static String largeValuePrefix = "LargeSpValue::";
	private static int threshold = 2000;//字符串大小阈值
	
	private LargeValueChecker() {
		
	}
	
	public static LargeValueChecker getInstance() {
		// Uses double-checked locking; the volatile field keeps other threads from seeing a partly
		// built instance.
		if (instance == null) {
			synchronized (LargeValueChecker.class) {
				if (instance == null) {
					instance = new LargeValueChecker();
				}
			}
		}
		return instance;
	}
	
	boolean isLarge(String value) {
		// A string of 1999 chars is not large and one of 2000 is; a null or empty string is never
		// large.
		return !TextUtils.isEmpty(value) && value.length() >= threshold;
	}

	public int getThreshold() {
		return threshold;
	}
}
