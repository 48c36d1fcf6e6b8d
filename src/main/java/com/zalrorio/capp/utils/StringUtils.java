package com.zalrorio.capp.utils;

public class StringUtils {

	/** null or no characters */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
