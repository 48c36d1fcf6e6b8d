/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp, written from the app's
 * calls; the WeChat app is not on this machine.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * The WeChat app's answer to a request; a share is answered with this class itself.
 */
public class BaseResp {
    /** One of ErrCode. */
    public int errCode;
    /** The request's transaction. */
    public String transaction;

    /**
     * Answer codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
