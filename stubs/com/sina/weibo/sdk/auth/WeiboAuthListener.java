/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.WeiboAuthListener, written from the app's
 * calls; the Weibo app and server are not on this machine.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Gets the outcome of a Weibo sign-in.
 */
public interface WeiboAuthListener {
    /** values holds the Weibo app's answer; Oauth2AccessToken.parseAccessToken reads it. */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
