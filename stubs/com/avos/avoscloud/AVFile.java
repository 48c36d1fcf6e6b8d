/*
 * Stands in for the AVOS Cloud SDK and its backend: AVFile, written from the app's calls; the
 * in-process Backend keeps the bytes in a folder on this machine.
 */
package com.avos.avoscloud;

/**
 * A named file. It has no URL until it is saved with the object that holds it; then its URL is a
 * file: URL of the bytes in the backend's folder.
 */
public class AVFile {
    final String name;
    final byte[] data;
    final int size;
    String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
        this.size = data.length;
    }

    /** A stored file, known by its URL. */
    AVFile(String name, String url, int size) {
        this.name = name;
        this.data = null;
        this.size = size;
        this.url = url;
    }

    /** Size in bytes. */
    public int getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }
}
