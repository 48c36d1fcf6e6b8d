/*
 * Stands in for the AVOS Cloud SDK and its backend: FindCallback, written from the app's calls.
 */
package com.avos.avoscloud;

import java.util.List;

/**
 * Gets a query's objects, or null and the error, on the main thread.
 */
public abstract class FindCallback<T extends AVObject> {

    public abstract void done(List<T> objects, AVException e);
}
