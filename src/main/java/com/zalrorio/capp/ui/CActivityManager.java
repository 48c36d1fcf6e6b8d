/*
 * Keeps one lazily created, process-wide stack of live activities.
 */
package com.zalrorio.capp.ui;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of running activities; BaseActivity adds itself in onCreate and is taken off in
 * onDestroy.
 */
public class CActivityManager {

	private static CActivityManager sInstance;

	private final Stack<Activity> mActivityStack = new Stack<Activity>();

	private CActivityManager() {
	}

	/** The one instance. */
	public static synchronized CActivityManager create() {
		if (sInstance == null) {
			sInstance = new CActivityManager();
		}
		return sInstance;
	}

	public void addActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	/** Takes it off the stack and finishes it if it is not finishing yet. */
	public void finishActivity(Activity activity) {
		// Stack's methods are synchronized, being Vector's.
		mActivityStack.remove(activity);
		// The isFinishing check lets this run from the activity's own finishing path without
		// calling finish again.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public int getCount() {
		return mActivityStack.size();
	}
}
