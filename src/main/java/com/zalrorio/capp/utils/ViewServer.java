/*
 * Process-wide registry of window root views. Each activity's decor view is stored under a name
 * built from its class and identity hash, and the focused one is tracked apart. Both the map and
 * the focus field are touched only under this object's lock.
 */
package com.zalrorio.capp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the windows named to it and the focused one, for view hierarchy dumps. No server is
 * started, so nothing is served.
 */
public class ViewServer {

	private static ViewServer sServer;

	private final Map<View, String> mWindows = new HashMap<View, String>();
	private View mFocusedWindow;

	/**
	 * The context argument is unused; every caller gets the same instance.
	 */
	public static synchronized ViewServer get(Context context) {
		if (sServer == null) {
			sServer = new ViewServer();
		}
		return sServer;
	}

	public void addWindow(Activity activity) {
		// For an activity with identity hash 0x1a2b, the name is its class name, then @, then
		// 1a2b.
		addWindow(activity.getWindow().getDecorView(), activity.getClass().getName() + "@"
				+ Integer.toHexString(System.identityHashCode(activity)));
	}

	public synchronized void addWindow(View view, String name) {
		mWindows.put(view, name);
	}

	public void removeWindow(Activity activity) {
		removeWindow(activity.getWindow().getDecorView());
	}

	public synchronized void removeWindow(View view) {
		mWindows.remove(view);
		// Clears the focus too, so a removed window is not still held as focused.
		if (mFocusedWindow == view) {
			mFocusedWindow = null;
		}
	}

	public synchronized void setFocusedWindow(Activity activity) {
		mFocusedWindow = activity.getWindow().getDecorView();
	}
}
