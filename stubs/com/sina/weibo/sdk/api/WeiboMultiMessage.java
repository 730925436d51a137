package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK, which is not served: text, image and link in one message, each
 * of them optional.
 */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
