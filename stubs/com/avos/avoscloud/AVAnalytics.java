/*
 * Stands in for the AVOS Cloud SDK and its backend: AVAnalytics, written from the app's calls;
 * nothing is sent anywhere.
 */
package com.avos.avoscloud;

import android.content.Context;

/**
 * Takes the app's events and its crash-report setting, and keeps neither.
 */
public class AVAnalytics {

    public static void onEvent(Context context, String event) {
    }

    public static void enableCrashReport(Context context, boolean enabled) {
    }
}
