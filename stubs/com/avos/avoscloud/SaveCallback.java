/*
 * Stands in for the AVOS Cloud SDK and its backend: SaveCallback, written from the app's calls.
 */
package com.avos.avoscloud;

/**
 * Told on the main thread that a save is done, with null or the error.
 */
public abstract class SaveCallback {

    public abstract void done(AVException e);
}
