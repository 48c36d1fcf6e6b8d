/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.exception.WeiboException, written from the
 * app's calls; the Weibo app and server are not on this machine.
 */
package com.sina.weibo.sdk.exception;

/**
 * A failed Weibo sign-in or request.
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
