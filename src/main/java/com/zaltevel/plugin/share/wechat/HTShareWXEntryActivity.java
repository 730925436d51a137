/*
 * Receives the result that the WeChat app sends back after a share and passes it on to the shared
 * WechatShareCallback. On creation it reads the app id that HTWechatShare.initWithPars stored
 * there and builds the API object from it, so that initialisation must run before this activity
 * starts. Each incoming intent, at creation or through onNewIntent, goes to handleIntent, which
 * calls back into onResp here.
 */
package com.zaltevel.plugin.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class HTShareWXEntryActivity extends Activity implements IWXAPIEventHandler {

        private IWXAPI api;
        private String appId;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            appId = WechatShareCallback.getInstance().appId;
            Log.i("HTShare", "微信appid=" + appId);

            // With no app id stored, api stays null and no intent is handled.
            if(appId != null && !appId.isEmpty()){
                api = WXAPIFactory.createWXAPI(this, appId, false);
                api.handleIntent(getIntent(), this);
            }
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Stored so later getIntent calls see the newest result rather than the intent that
            // created the activity.
            setIntent(intent);
            if (api != null) {
                api.handleIntent(intent, this);
            }
        }

        @Override
        public void onReq(BaseReq req) {
            req.getType();
        }

        @Override
        public void onResp(BaseResp resp) {
            // Only success, user cancel and denied auth are reported; any other code reaches
            // finish without notifying the share.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    WechatShareCallback.getInstance().notifySuccess();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WechatShareCallback.getInstance().notifyFailure("ERR_USER_CANCEL");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    WechatShareCallback.getInstance().notifyFailure("ERR_AUTH_DENIED");
                    break;
            }
            finish();
        }
}
