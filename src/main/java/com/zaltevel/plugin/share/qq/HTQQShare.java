/*
 * Shares to QQ or Qzone through the Tencent SDK. initWithPars must run first: it builds the static
 * Tencent instance from the app_id parameter and keeps the context. shareContent then picks the
 * scene and request type from the identifier and from whether a link is present, builds a Bundle
 * and posts shareToQQ to the main handler. The SDK's results come back through onActivityResult
 * into shareListener, which turns them into BaseShare success or failure calls.
 */
package com.zaltevel.plugin.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zaltevel.plugin.share.BaseShare;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class HTQQShare extends BaseShare {

	/**
	 * Static, so every HTQQShare shares one instance, and each initWithPars call replaces it.
	 */
	protected static Tencent mTencent;
	protected int mScene = 2; // 分享场景：1 空间，2 QQ
	/**
	 * Sent as "req_type": 1 when a link exists, 5 when it does not.
	 */
	protected int shareType = 1;
	private Context mContext;
	
	/**
	 * Passed both to shareToQQ and to onActivityResultData, so SDK callbacks from either path
	 * reach shareToSocialSuccess or shareToSocialFailure; the response object is not read.
	 */
	IUiListener shareListener = new IUiListener() {

		@Override
		public final void onError(UiError error) {
			shareToSocialFailure(error.errorDetail);
		}

		@Override
		public final void onComplete(Object response) {

			shareToSocialSuccess(null);
		}

		@Override
		public final void onCancel() {
			shareToSocialFailure("取消QQ分享");
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive while the inherited isActive flag is false are dropped, including
		// the Tencent callback.
		if(isActive){
			super.onActivityResult(requestCode, resultCode, data);
	
			Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
		}
	}
	@Override
	public boolean initWithPars(Context context, Map<String, String> pars) {
		super.initWithPars(context, pars);

		Log.i("HTShare","QQ分享初始化，appid=" + pars.get("app_id"));
		
		mContext = context;
		mTencent = Tencent.createInstance(pars.get("app_id"), mContext);

		
		// mTencent is reassigned even when this returns false for a missing app_id.
		return pars.get("app_id") != null && mTencent != null ;
	}

	@Override
	public boolean shareContent(Map<String, Object> args, String identifier){
		super.shareContent(args, identifier);
		// Any other identifier leaves shareType and mScene as they were, 1 and 2 on a fresh
		// object. For example, "qzone" with an empty link gives type 5 and scene 1.
		if (identifier.equals("qzone")) {
			// 根据是否有链接选择分享类型
			if(isNullOrEmpty(shareLinkURL)){
				this.shareType = 5;
			}else{
				this.shareType = 1;
			}
			mScene = 1;
		}
		if (identifier.equals("qq")) {

			// 根据是否有链接选择分享类型
			if(isNullOrEmpty(shareLinkURL)){
				this.shareType = 5;
			}else{
				this.shareType = 1;
			}
			mScene = 2;
		}
		if (mTencent == null) {
			shareToSocialFailure("Tencent instance is null");
			return false;
		}
		
		// Built on the calling thread and may be null.
		final Bundle bundle = initParamsWithType(this.shareType);
		
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public final void run() {
				if (bundle != null) {

					// The cast needs mContext to be an Activity, or it throws ClassCastException.
					mTencent.shareToQQ((Activity) mContext, bundle, shareListener);
				}

			}
		});
		
		return true;
	}
	
	/**
	 * Any type other than 5 needs shareLinkURL. Without it this shows a toast and returns null.
	 * A bitmap that cannot be saved is reported as a failure and also gives null.
	 */
	protected Bundle initParamsWithType(int type) {
		Bundle shareParams = new Bundle();
		// Only non-5 types carry title, targetUrl and summary. Type 5 carries just the image
		// fields, req_type and cflag.
		if (type != 5) {
			
			Log.i("HTShare","QQ -> shareLinkURL=" + shareLinkURL);
			
			shareParams.putString("title", shareTitle);
			
			if(isNullOrEmpty(shareLinkURL)){
				Toast.makeText(mContext, "QQ分享不支持纯文本类型", Toast.LENGTH_SHORT).show();
				return null;
			}else{
				shareParams.putString("targetUrl", shareLinkURL);
			}
			shareParams.putString("summary", shareDescription);
			
		}
		
		// A local path wins over bitmap data. Otherwise the bitmap is written to a fixed share.png
		// in the app's external files directory, replacing any earlier one.
		if(!isNullOrEmpty(shareImageLocalPath)){
			Log.i("HTShare","QQ -> shareImageLocalPath=" + shareImageLocalPath);
			shareParams.putString("imageLocalUrl", shareImageLocalPath);
		}else if(shareImageData != null){
			//把bitmap存储成本地临时文件
			Log.i("HTShare","QQ -> shareImageData");
			
			String strCapturePath = mContext.getExternalFilesDir(null) + "/" + "share.png"; 
			File file=new File(strCapturePath);    
			if(file.exists()){    
			    file.delete();    
			}   
			
			
			try { 
				FileOutputStream fos=new FileOutputStream(file); 
			
			    // PNG is lossless, so Android ignores the quality value of 90 here.
			    if(shareImageData.compress(Bitmap.CompressFormat.PNG, 90, fos)){ 
			    	fos.flush(); 
			    } 
			    fos.close(); 
			} catch (FileNotFoundException e) { 
			   e.printStackTrace(); 
			   shareToSocialFailure(e.getMessage());
			   return null;
			} catch (IOException e) { 
			   e.printStackTrace(); 
			   shareToSocialFailure(e.getMessage());
			   return null;
			}
			
			shareParams.putString("imageLocalUrl", mContext.getExternalFilesDir(null) + "/" + "share.png");
		}
		
		//网络图片仅在没有本地图片路径时使用
		if(isNullOrEmpty(shareImageLocalPath) && shareImageURL != null){
			Log.i("HTShare","QQ -> shareImageURL=" + shareImageURL);
			shareParams.putString("imageUrl", shareImageURL);
		}
		
		shareParams.putInt("req_type", type);
		shareParams.putInt("cflag", mScene);
		
		// For type 2 the link doubles as the audio address.
		if(type == 2){
			shareParams.putString("audio_url", shareLinkURL);
		}
		
		return shareParams;
	}
	
}
