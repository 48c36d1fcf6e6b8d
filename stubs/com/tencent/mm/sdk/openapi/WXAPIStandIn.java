/*
 * Stand-in for the WeChat SDK's IWXAPI implementation and for the WeChat app itself, written from
 * the app's calls; the WeChat app is not on this machine.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Plays the part of the WeChat app for a user who accepts every request: sendReq starts the app's
 * wxapi.WXEntryActivity with the answer in the intent's extras, under the keys below, and
 * handleIntent reads them back. An answer built by hand (a cancel, a denial) sets EXTRA_TYPE and
 * EXTRA_ERR_CODE, and for TYPE_SEND_AUTH the code and state as wanted.
 */
public class WXAPIStandIn implements IWXAPI {
    /** Which request is answered: TYPE_SEND_AUTH or TYPE_SEND_MESSAGE (int). */
    public static final String EXTRA_TYPE = "wxstandin.type";
    /** A BaseResp.ErrCode (int). */
    public static final String EXTRA_ERR_CODE = "wxstandin.errCode";
    /** The request's transaction (String, may be null). */
    public static final String EXTRA_TRANSACTION = "wxstandin.transaction";
    /** SendAuth only: the one-time code (String). */
    public static final String EXTRA_AUTH_CODE = "wxstandin.auth.code";
    /** SendAuth only: the request's state (String). */
    public static final String EXTRA_AUTH_STATE = "wxstandin.auth.state";

    /** Answer to a SendAuth.Req, read back as a SendAuth.Resp. */
    public static final int TYPE_SEND_AUTH = 1;
    /** Answer to a SendMessageToWX.Req, read back as a BaseResp. */
    public static final int TYPE_SEND_MESSAGE = 2;

    private final Context mContext;

    WXAPIStandIn(Context context) {
        mContext = context;
    }

    @Override
    public boolean registerApp(String appId) {
        // This stub always returns true, while the SDK returns false when the WeChat app is not
        // installed.
        return true;
    }

    /**
     * Answers ERR_OK at once with the request's transaction, and for a SendAuth.Req a fresh code
     * and the request's state.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        Intent intent = new Intent();
        intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every request gets ERR_OK here and its fields are never checked, while the SDK's sendReq
        // returns false for a request that fails its checks.
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            intent.putExtra(EXTRA_TYPE, TYPE_SEND_AUTH);
            intent.putExtra(EXTRA_AUTH_CODE, UUID.randomUUID().toString().replace("-", ""));
            intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
        } else {
            intent.putExtra(EXTRA_TYPE, TYPE_SEND_MESSAGE);
        }
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (!intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        BaseResp resp;
        if (intent.getIntExtra(EXTRA_TYPE, 0) == TYPE_SEND_AUTH) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
            authResp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
            resp = authResp;
        } else {
            resp = new BaseResp();
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        // This stub only ever calls onResp, while the SDK also passes requests coming from WeChat
        // to onReq.
        handler.onResp(resp);
        return true;
    }
}
