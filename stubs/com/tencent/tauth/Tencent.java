package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK, which is not served. The QQ app is a host program and is not
 * rebuilt: a share starts an Intent aimed at its package, for a result with REQUEST_QQ_SHARE,
 * and the answer comes back through the game's onActivityResult. An "error" extra in the answer
 * is an error.
 */
public class Tencent {

    public static final int REQUEST_QQ_SHARE = 0x5151;
    private static final String PACKAGE = "com.tencent.mobileqq";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE)
                .putExtras(params)
                .putExtra("app_id", appId);
        activity.startActivityForResult(intent, REQUEST_QQ_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE) {
            return false;
        }
        if (data != null && data.hasExtra("error")) {
            listener.onError(new UiError(data.getStringExtra("error")));
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
