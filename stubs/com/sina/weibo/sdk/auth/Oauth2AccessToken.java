/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.Oauth2AccessToken, written from the app's
 * calls; the Weibo app and server are not on this machine.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A Weibo user's access token, read from the Weibo app's answer.
 */
public class Oauth2AccessToken {
    private String mUid;
    private String mToken;
    private long mExpiresTime;

    private Oauth2AccessToken() {
    }

    /**
     * Reads uid, access_token and expires_in (seconds from now, as text or a number). Without
     * expires_in the token has already expired.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mUid = text(values, "uid");
        token.mToken = text(values, "access_token");
        String expiresIn = text(values, "expires_in");
        if (expiresIn != null) {
            token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
        return token;
    }

    private static String text(Bundle values, String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /** True for a token that has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && System.currentTimeMillis() < mExpiresTime;
    }

    public String getToken() {
        return mToken;
    }

    public String getUid() {
        return mUid;
    }

    /** The expiry time in milliseconds since the epoch. */
    public long getExpiresTime() {
        return mExpiresTime;
    }
}
