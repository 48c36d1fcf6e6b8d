/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.net.RequestListener, written from the app's
 * calls; the Weibo app and server are not on this machine.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Gets the outcome of a Weibo API request.
 */
public interface RequestListener {
    /** The response body. */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
