package com.tencent.mm.sdk.modelmsg;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK, which is not served: a link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("link", webpageUrl);
    }
}
