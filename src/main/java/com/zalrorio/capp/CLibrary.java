package com.zalrorio.capp;

import android.content.Context;

/**
 * Holds the application context that the library's helpers (NetworkUtil, Tips, SystemTool) use.
 * Call init from Application.onCreate before any of them.
 */
public class CLibrary {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return sContext;
	}
}
