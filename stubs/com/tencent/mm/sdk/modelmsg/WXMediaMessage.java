/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage, written from the
 * app's calls; the WeChat app is not on this machine.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared message: a web page with its title, description and thumbnail bytes.
 */
public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
