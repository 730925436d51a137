/*
 * Shares to the Weibo app by starting an ACTION_SEND Intent for its package, for a result under
 * REQUEST_WEIBO_SHARE, and hands a returned Intent's "errCode" extra to the handler as a
 * BaseResponse; registerApp only checks for a non-empty app key.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK, which is not served. The Weibo app is a host program and is not
 * rebuilt: a request starts an Intent aimed at its package, for a result, so the sending
 * activity learns when the app closes, and the reply is an Intent with an "errCode" extra.
 */
public class WeiboShareSDK {

    public static final int REQUEST_WEIBO_SHARE = 0x5741;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(context, appKey);
    }

    private static class WeiboShareAPI implements IWeiboShareAPI {

        private static final String PACKAGE = "com.sina.weibo";
        private final Context context;
        private final String appKey;

        WeiboShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            return appKey != null && !appKey.isEmpty();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            WeiboMultiMessage message = request.multiMessage;
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE)
                    .putExtra("app_key", appKey)
                    .putExtra("transaction", request.transaction);
            if (message.textObject != null) {
                intent.putExtra("text", message.textObject.text);
            }
            if (message.imageObject != null) {
                intent.putExtra("image", message.imageObject.imageData);
            }
            if (message.mediaObject != null) {
                intent.putExtra("title", message.mediaObject.title)
                        .putExtra("description", message.mediaObject.description)
                        .putExtra("link", message.mediaObject.actionUrl)
                        .putExtra("thumb", message.mediaObject.thumbData);
            }
            activity.startActivityForResult(intent, REQUEST_WEIBO_SHARE);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (!intent.hasExtra("errCode")) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra("errCode", 0);
            handler.onResponse(response);
            return true;
        }
    }
}
