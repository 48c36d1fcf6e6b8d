/*
 * Stands in for the AVOS Cloud SDK and its backend: AVOSCloud, written from the app's calls; the
 * backend runs in process on the data in seed.json beside this file.
 */
package com.avos.avoscloud;

import android.content.Context;

/**
 * Starts the in-process backend.
 */
public class AVOSCloud {

    /** Starts the backend afresh from the seed data, with nobody signed in. */
    public static void initialize(Context context, String applicationId, String clientKey) {
        Backend.BACKEND.start(context);
        // Unlike the SDK, this stub lets no signed-in user survive a start.
        AVUser.logOut();
    }

    /** Accepted; every answer comes fresh from the in-process backend. */
    public static void setLastModifyEnabled(boolean enabled) {
    }
}
