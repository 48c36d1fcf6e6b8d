/*
 * Stands in for the AVOS Cloud SDK and its backend: GenericObjectCallback, written from the
 * app's calls.
 */
package com.avos.avoscloud;

/**
 * Gets a REST answer on the main thread: its JSON body, or the failure and its content.
 */
public abstract class GenericObjectCallback {

    public abstract void onSuccess(String content, AVException e);

    public abstract void onFailure(Throwable error, String content);
}
