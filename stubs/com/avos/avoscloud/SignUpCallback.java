/*
 * Stands in for the AVOS Cloud SDK and its backend: SignUpCallback, written from the app's calls.
 */
package com.avos.avoscloud;

/**
 * Told on the main thread that a sign-up is done, with null or the error.
 */
public abstract class SignUpCallback {

    public abstract void done(AVException e);
}
