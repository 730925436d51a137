package com.tencent.mm.sdk.modelmsg;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat SDK, which is not served: an image, carried as PNG bytes.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    private final byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("image", imageData);
    }
}
