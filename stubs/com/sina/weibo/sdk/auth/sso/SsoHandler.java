/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler, written from the app's
 * calls; the Weibo app and server are not on this machine.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Signs in through the Weibo app: authorize asks it for a sign-in, and the activity's
 * onActivityResult passes its answer to authorizeCallBack.
 */
public class SsoHandler {
    /** The request code under which authorize starts the Weibo app. */
    public static final int REQUEST_CODE_SSO_AUTH = 0x5742;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity mActivity;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mActivity = activity;
    }

    /** Starts the Weibo app for a result; listener gets the answer. */
    public void authorize(WeiboAuthListener listener) {
        // This stub always starts the Weibo app, while the SDK falls back to a web sign-in when
        // that app is not installed.
        mListener = listener;
        Intent intent = new Intent();
        intent.setPackage(WEIBO_PACKAGE);
        mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /**
     * For REQUEST_CODE_SSO_AUTH only: RESULT_OK hands data's extras (uid, access_token,
     * expires_in) to onComplete, RESULT_CANCELED calls onCancel.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            mListener.onComplete(data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mListener.onCancel();
        }
    }
}
