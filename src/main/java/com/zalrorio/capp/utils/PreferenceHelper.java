/*
 * Wraps SharedPreferences: each call opens the private preference file by name, then reads a value
 * with a default or writes one through an editor. A key must be read with the type it was written
 * with, since getInt on a String value throws ClassCastException.
 */
package com.zalrorio.capp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name. Writes are committed before returning.
 */
public class PreferenceHelper {

	private static SharedPreferences get(Context context, String fileName) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** 0 when unset */
	public static int readInt(Context context, String fileName, String key) {
		// An unset key and a stored 0 both read as 0.
		return readInt(context, fileName, key, 0);
	}

	public static int readInt(Context context, String fileName, String key, int defValue) {
		return get(context, fileName).getInt(key, defValue);
	}

	/** null when unset */
	public static String readString(Context context, String fileName, String key) {
		return get(context, fileName).getString(key, null);
	}

	/**
	 * commit writes on the calling thread and returns whether it worked; the result is dropped.
	 */
	public static void write(Context context, String fileName, String key, int value) {
		get(context, fileName).edit().putInt(key, value).commit();
	}

	/**
	 * Writing null removes the key, so readString gives null again.
	 */
	public static void write(Context context, String fileName, String key, String value) {
		get(context, fileName).edit().putString(key, value).commit();
	}

	/** Clears the whole file. */
	public static void clean(Context context, String fileName) {
		get(context, fileName).edit().clear().commit();
	}
}
