package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's shared message: a web page with a title and a description. */
public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
