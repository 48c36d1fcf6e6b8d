package com.zalrorio.capp.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程切换: background work goes to one shared pool, main thread work to the main looper.
 */
public class CThreadUtils {

	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	/** Only waits out the delays, then hands the work to POOL. */
	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor();

	public static void runInBackground(Runnable runnable) {
		POOL.execute(runnable);
	}

	public static void runInBackground(final Runnable runnable, long delayMs) {
		TIMER.schedule(new Runnable() {
			@Override
			public void run() {
				POOL.execute(runnable);
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	/** Runs at once when already off the main thread, else in the background. */
	public static void runOnNotMainThread(Runnable runnable) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runnable.run();
		} else {
			runInBackground(runnable);
		}
	}

	/** Always posted, so it runs after the current main thread work, even from the main thread. */
	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void runOnMainThread(Runnable runnable, long delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
	}
}
