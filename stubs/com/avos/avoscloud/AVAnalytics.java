/*
 * Stands in for the AVOS Cloud SDK and its backend: AVAnalytics, written from the app's calls;
 * nothing is sent anywhere.
 */
package com.avos.avoscloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the events and the crash-report setting in memory.
 */
public class AVAnalytics {
    private static final List<String> EVENTS =
            Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean sCrashReport;

    public static void onEvent(Context context, String event) {
        EVENTS.add(event);
    }

    public static void enableCrashReport(Context context, boolean enabled) {
        sCrashReport = enabled;
    }
}
