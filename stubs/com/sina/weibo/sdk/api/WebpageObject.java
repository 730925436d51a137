package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK, which is not served: the link of a Weibo message and its
 * thumbnail, which may be absent.
 */
public class WebpageObject {

    public String identify;
    public String title;
    public String defaultText;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        thumbData = bitmap == null ? null : ImageObject.toPng(bitmap);
    }
}
