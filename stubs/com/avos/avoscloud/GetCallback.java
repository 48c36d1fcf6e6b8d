/*
 * Stands in for the AVOS Cloud SDK and its backend: GetCallback, written from the app's calls.
 */
package com.avos.avoscloud;

/**
 * Gets the fetched object, or null and the error, on the main thread.
 */
public abstract class GetCallback<T extends AVObject> {

    public abstract void done(T object, AVException e);
}
