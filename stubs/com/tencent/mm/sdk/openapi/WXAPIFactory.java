/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory, written from the app's
 * calls; the WeChat app is not on this machine.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the IWXAPI.
 */
public class WXAPIFactory {

    /** The answers are sent to context's package. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXAPIStandIn(context);
    }
}
