package com.tencent.mm.sdk.modelmsg;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK, which is not served: what a request carries. The media object
 * writes its own content into the Intent sent to the WeChat app.
 */
public class WXMediaMessage {

    public interface IMediaObject {
        void writeTo(Intent intent);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
