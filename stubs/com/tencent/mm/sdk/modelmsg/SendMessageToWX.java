/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX, written from the
 * app's calls; the WeChat app is not on this machine.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Sharing a message to WeChat.
 */
public class SendMessageToWX {

    /**
     * Shares message to a chat (WXSceneSession) or to the timeline (WXSceneTimeline).
     */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
