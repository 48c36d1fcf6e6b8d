/*
 * Static helpers over Android system services and package info. vibrate and copy2clipboard get
 * their services from CLibrary.getApplicationContext(), while getAPPVersion uses the context it is
 * given.
 */
package com.zalrorio.capp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Vibrator;

import com.zalrorio.capp.CLibrary;

/**
 * 系统信息与操作
 */
public class SystemTool {

	/** The app's versionCode. */
	@SuppressWarnings("deprecation")
	public static int getAPPVersion(Context context) {
		try {
			// Reads the app's own PackageInfo; flags 0 requests no extra sections.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// The app's own package is always installed.
			throw new IllegalStateException(e);
		}
	}

	/** A short vibration; needs the VIBRATE permission. */
	@SuppressWarnings("deprecation")
	public static void vibrate() {
		Vibrator vibrator = (Vibrator) CLibrary.getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Vibrates for 50 ms.
		vibrator.vibrate(50);
	}

	public static void copy2clipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) CLibrary.getApplicationContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label "text" describes the clip; the clip holds the string as plain text.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static int getSDKVersion() {
		// The running device's API level, e.g. 21 on Android 5.0.
		return Build.VERSION.SDK_INT;
	}
}
