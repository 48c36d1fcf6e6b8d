/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.WeiboAuth, written from the app's calls;
 * the Weibo app and server are not on this machine.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo registration, handed to SsoHandler. Keeps nothing: here the Weibo app's answer
 * alone makes the token.
 */
public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
