/*
 * Shares to Weibo. initWithPars stores the app_key in the SinaShareManager singleton. shareContent
 * builds a WeiboMultiMessage with text, image and webpage parts from inherited fields, stores the
 * request and this object in the manager, then starts HTSinaShareActiviy, which sends the request
 * and reports back through the manager. Image and thumbnail downloads run on a new thread, but the
 * caller joins it, so shareContent waits until they finish.
 */
package com.zaltevel.plugin.share.sina;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zaltevel.plugin.share.BaseShare;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

import java.util.Map;

/**
 * 微博分享
 */

public class HTSinaShare extends BaseShare {

	@Override
	public boolean initWithPars(Context context, Map<String, String> pars) {
		super.initWithPars(context, pars);

		String appkey = pars.get("app_key");
		
		// A null or empty key returns false and leaves the manager's key unchanged.
		if (appkey != null && appkey.length() > 0) {
			SinaShareManager.getInstance().setAppkey(appkey);
		} else {
			return false;
		}

		return true;
	}

	@Override
	public boolean shareContent(Map<String, Object> args, String identifier){
		super.shareContent(args, identifier);
		
		Log.e("HTShare", "HTSinaShare -> shareContent");
		
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
		// 文本
		if (!isNullOrEmpty(shareText)) {
			Log.i("HTShare", "shareText");
			weiboMessage.textObject = getTextObj();
		}
		// 图片
		if (!isNullOrEmpty(shareImageLocalPath) || !isNullOrEmpty(shareImageURL) || shareImageData != null) {
			Log.i("HTShare", "shareImage");
			ImageObject imageObject = getImageObj();
			// getImageObj decodes a local path into shareImageData, or waits for a URL's download,
			// so only an image that could be read is attached.
			if (shareImageData != null) {
				weiboMessage.imageObject = imageObject;
			}
		}
		// 链接
		if (!isNullOrEmpty(shareLinkURL)) {
			Log.e("HTShare", "shareLink");
			weiboMessage.mediaObject = getWebpageObj();
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// set data
		SinaShareManager.getInstance().setShareRequest(request);
		SinaShareManager.getInstance().setBaseShare(this);
		
		// 启动微博分享界面
		mContext.startActivity(new Intent(mContext, HTSinaShareActiviy.class));
		
		return true;
	}
	
	private TextObject getTextObj(){
		TextObject textObject = new TextObject();
		textObject.text = shareText;
		return textObject;
	}
	
	private ImageObject getImageObj(){
		ImageObject imageObject = new ImageObject();
		if (!isNullOrEmpty(shareImageLocalPath)) {
			Log.i("HTShare", "shareImageLocalPath=" + shareImageLocalPath);
			// decodeFile returns null for an unreadable file. That overwrites any bitmap passed
			// in, and no image is attached.
			shareImageData = BitmapFactory.decodeFile(shareImageLocalPath);
		} else if (!isNullOrEmpty(shareImageURL)) {
			Log.i("HTShare -> sina", "分享url图片");
			// The download runs off the calling thread, but join blocks until it ends. On
			// interrupt, shareImageData keeps its prior value.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					shareImageData = getBitmap(shareImageURL);
					Log.i("HTShare","download finish");
				}
			});

			Log.i("HTShare", "start downloading···");
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		// A bitmap supplied directly, with no path or URL, is used as is.
		if (shareImageData != null) {
			Log.i("HTShare -> sina", "分享bitmap图片");
			// Bitmap
			imageObject.setImageObject(shareImageData);
		}
		
		return imageObject;
	}
	
	private WebpageObject getWebpageObj(){
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = String.valueOf(System.currentTimeMillis());
		mediaObject.title = shareTitle;
		mediaObject.defaultText = shareText;
		mediaObject.description = shareDescription;
		mediaObject.actionUrl = shareLinkURL;

		// Thumbnail order: existing thumb data first, otherwise the thumb URL download. If
		// shareImageData is set, that branch runs after the download and replaces it.
		if (shareThumbImageData == null) {

			if (shareThumbImageURL != null) {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						shareThumbImageData = getBitmap(shareThumbImageURL);
					}
				});
				thread.start();
				try {
					thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (shareImageData != null) {
				shareThumbImageData = compressBitmap(shareImageData);
			}
		}
		// Whichever thumbnail was chosen is passed through compressBitmap before setThumbImage.
		if (shareThumbImageData != null) {
			shareThumbImageData = compressBitmap(shareThumbImageData);
		}
		// 设置 Bitmap 类型的缩略图到网页对象里
		mediaObject.setThumbImage(shareThumbImageData);
		
		return mediaObject;
	}
	
}
