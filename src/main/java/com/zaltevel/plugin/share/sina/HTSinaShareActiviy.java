/*
 * Sends the Weibo request held in SinaShareManager. onCreate reuses the cached API object if it
 * still registers; otherwise it creates and registers a new one with the stored app key. It then
 * checks that the Weibo client is installed and sends the request. Weibo's reply arrives in
 * onNewIntent, and handleWeiboResponse passes it to onResponse, which maps errCode to success or
 * failure on the manager's BaseShare. Any failure before sending shows a toast and finishes the
 * activity.
 */
package com.zaltevel.plugin.share.sina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class HTSinaShareActiviy extends Activity implements
		IWeiboHandler.Response {

	private ProgressDialog mProgressDialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("HTSinaShareActiviy", "HTSinaShareActiviy -> onCreate");
		IWeiboShareAPI weiboShareAPI = SinaShareManager.getInstance().getWeiboShareApi();
		// 创建微博 SDK 接口实例
		
		if (weiboShareAPI == null || !weiboShareAPI.registerApp()) {
			// Shown and dismissed within the same synchronous onCreate call.
			this.showProgressDialog("微博分享初始化中···");
			weiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
					SinaShareManager.getInstance().getAppkey());

			// 注册第三方应用到微博客户端中
			boolean regResult = weiboShareAPI.registerApp();

			if (regResult) {
				SinaShareManager.getInstance().setWeiboShareApi(weiboShareAPI);

			} else {
				// Clearing the cache makes the next launch try a fresh registration.
				weiboShareAPI = null;
				SinaShareManager.getInstance().setWeiboShareApi(null);
			}

			Log.i("HTShare", "weiboShareAPI.registerApp()=" + regResult);

		}
		this.dismissProgressDialog();

		Log.i("HTShare", "weiboShareAPI=" + weiboShareAPI);

		if (weiboShareAPI == null) {
			Toast.makeText(this, "微博API未初始化成功", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// 监测微博客户端是否安装
			if (!weiboShareAPI.isWeiboAppInstalled()) {
				Toast.makeText(this, "未安装微博客户端", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// 直接发送请求
				weiboShareAPI.sendRequest(this,SinaShareManager.getInstance().getShareRequest());
			}
		}

		
	}

	// 处理微博客户端返回的分享结果
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		IWeiboShareAPI weiboShareAPI = SinaShareManager.getInstance().getWeiboShareApi();
		// The response is handled only while a registered API is cached.
		if (weiboShareAPI != null) {
			weiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){	
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes on any result, whatever the request or result code.
        this.finish();
        
    	Log.e("HTShare", "onActivityResult");
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.i("HTShare", "onResponse");
		
		// 0 成功，1 取消，2 失败
		switch (baseResp.errCode) {
		case 0:
			SinaShareManager ssm = SinaShareManager.getInstance();
			if(ssm.getBaseShare() != null){
				ssm.getBaseShare().shareToSocialSuccess(null);
			}
			ssm.setShareRequest(null);
			break;
		case 1:
			SinaShareManager.getInstance().reportFailure("用户取消");
			break;
		case 2:
			SinaShareManager.getInstance().reportFailure("分享失败");
			break;
		}
	}

	private void showProgressDialog(String message) {
		// Any existing dialog is closed first, so only one is ever shown.
		this.dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
