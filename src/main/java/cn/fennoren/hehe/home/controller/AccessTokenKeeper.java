package cn.fennoren.hehe.home.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the signed-in Weibo user's token in the app's preferences.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * Stores the uid, the token and the expiry time (milliseconds), replacing any earlier ones.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        editor.apply();
    }
}
