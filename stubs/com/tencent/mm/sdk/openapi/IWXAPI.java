/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI, written from the app's calls;
 * the WeChat app is not on this machine.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's line to WeChat; WXAPIFactory makes one.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** Hands req to the WeChat app, which answers by starting the app's WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Reads the answer in intent and passes it to handler.onResp; false if intent has none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
