/*
 * Stands in for the AVOS Cloud SDK and its backend: LogInCallback, written from the app's calls.
 */
package com.avos.avoscloud;

/**
 * Gets the signed-in user, or null and the error, on the main thread.
 */
public abstract class LogInCallback<T extends AVUser> {

    public abstract void done(T user, AVException e);

    /** The entry the SDK calls; passes on to done. */
    public void internalDone(T user, AVException e) {
        done(user, e);
    }
}
