/*
 * Stands in for the AVOS Cloud SDK and its backend: AVErrorUtils, written from the app's calls.
 */
package com.avos.avoscloud;

/**
 * Builds AVExceptions.
 */
public class AVErrorUtils {

    public static AVException createException(int code, String message) {
        return new AVException(code, message);
    }

    /** Keeps the code of an AVException (OTHER_CAUSE for others) and content as the message. */
    public static AVException createException(Throwable error, String content) {
        int code = error instanceof AVException ? ((AVException) error).getCode()
                : AVException.OTHER_CAUSE;
        AVException exception = new AVException(code,
                content != null ? content : error.getMessage());
        exception.initCause(error);
        return exception;
    }
}
