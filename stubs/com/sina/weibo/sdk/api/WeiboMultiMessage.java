package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK: one share (a web page and/or a picture). */
public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public ImageObject imageObject;
}
