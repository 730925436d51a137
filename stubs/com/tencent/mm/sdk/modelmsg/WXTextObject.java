package com.tencent.mm.sdk.modelmsg;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK, which is not served: a text message.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("text", text);
    }
}
