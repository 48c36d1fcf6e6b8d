/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq, written from the app's
 * calls; the WeChat app is not on this machine.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request to the WeChat app.
 */
public abstract class BaseReq {
    /** Set by the sender and echoed back in the answer; may stay null. */
    public String transaction;
}
