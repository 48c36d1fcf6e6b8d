/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth, written from the app's
 * calls; the WeChat app is not on this machine.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Sign-in with WeChat.
 */
public class SendAuth {

    /**
     * Asks the user to grant scope; state comes back unchanged in the answer.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /**
     * On ERR_OK, code is a one-time code to trade for a token on WeChat's server.
     */
    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
