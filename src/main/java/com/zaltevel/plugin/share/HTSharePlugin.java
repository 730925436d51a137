/*
 * Central entry point that registers platform sharers and routes share requests to them.
 * initPlugin loads one platform class by reflection per call and stores it under its platform
 * identifier, and it also loads the picker icons and labels. shareContent throttles calls,
 * validates the targets and maps each target key to its platform. It then either dispatches
 * directly or shows a ShareView picker and dispatches the chosen entry. Sharers report back
 * through plugin(), which wraps results in HTSharePluginObject values for the listener set with
 * setShareListener; activity results and new intents are forwarded to every registered sharer.
 */
package com.zaltevel.plugin.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.zaltevel.widget.share.ShareView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HTSharePlugin {

	////////////////////////////////////
	// HTShare 开放出来的分享内容 key
	////////////////////////////////////
	public static final String HTShareTitle = "title";
	public static final String HTShareText = "text";
	public static final String HTShareDescription = "description";
	public static final String HTShareImageData = "image_data";
	public static final String HTShareImageURL = "image_url";
	public static final String HTShareThumbImageData = "thumb_image_data";
	public static final String HTShareThumbImageURL = "thumb_image_url";
	public static final String HTShareLinkURL = "link_url";
	public static final String HTShareExtend = "extend_key";
	public static final String HTShareImageLocalPath = "image_local_path";
	public static final String HTShareThumbLocalPath = "thumb_local_path";

	////////////////////////////////////////
	// HTShare 开放出来的分享平台 identifier
	////////////////////////////////////////
	public static final String HTSocialQQ = "qq";
	public static final String HTSocialWechat = "wechat";
	public static final String HTSocialSina = "sina";

	// HTSharePlugin方法调用异步回调接口
	public interface HTShareListener {
		void onShareSuccess(HTSharePluginObject data);
		void onShareFailure(HTSharePluginObject data);
	}

	/**
	 * Target keys passed in shareTo. qq and qzone dispatch to the qq sharer, both wechat keys to
	 * the wechat sharer, and sina to sina; HTShareToQQ and HTShareToSina equal their platform
	 * identifiers.
	 */
	public static final String HTShareToQQ = "qq";
	public static final String HTShareToQzone = "qzone";
	public static final String HTShareToWechatSession = "wechat_session";
	public static final String HTShareToWechatTimeline = "wechat_timeline";
	public static final String HTShareToSina = "sina";

	private HTShareListener mShareListener;
	private ShareView mShareView;

	private static HTSharePlugin mInstance;
	/**
	 * Minimum gap in milliseconds between accepted shareContent calls; see isValidCallShareMethod.
	 */
	private final int SHARE_TIME_INTERVAL = 2000;
	private long mLastTimeOfCallShareMethod = 0;
	private Context mContext;
	/**
	 * Picker rows, rebuilt on every multi-target share and handed to ShareView.
	 */
	private List<HashMap<String, Object>> data_list = new ArrayList<HashMap<String, Object>>();
	private Map<String, Bitmap> iconBitmaps = new HashMap<String, Bitmap>();
	private Map<String, String> socialTextMaps = new HashMap<String, String>();

	/**
	 * One sharer per platform identifier, filled by createShareInstance; that instance serves
	 * every target key of its platform.
	 */
	private HashMap<String, BaseShare> mShareInstances = new HashMap<String, BaseShare>();
	/**
	 * Maps each platform identifier to the fully qualified sharer class name that is loaded with
	 * Class.forName.
	 */
	private HashMap<String, String> mSupportSocias = new HashMap<String, String>();

	/**
	 * Lazily created shared instance. BaseShare reports results through it, so the listener must
	 * be set on this instance to receive them.
	 */
	public static HTSharePlugin plugin() {
		if (mInstance == null) {
			mInstance = new HTSharePlugin();
		}

		return mInstance;
	}

	public HTSharePlugin() {
		mSupportSocias.put("wechat", "com.zaltevel.plugin.share.wechat.HTWechatShare");
		mSupportSocias.put("qq", "com.zaltevel.plugin.share.qq.HTQQShare");
		mSupportSocias.put("sina", "com.zaltevel.plugin.share.sina.HTSinaShare");
	}

	// 初始化分享平台
	public void initPlugin(Context context, Map<String, String> args,
			String socials) {
		// socials is a single platform identifier, e.g. "wechat", looked up directly in
		// mSupportSocias. Registering several platforms takes one call each, and a later call for
		// the same identifier replaces its sharer. Argument errors go to the failure listener with
		// no sharer attached.
		this.mContext = context;
		if (args == null)
			shareToSocialFailure(null, "初始化分享平台参数不能为空");
		else if (socials == null || socials.isEmpty())
			shareToSocialFailure(null, "初始化分享平台不能为空");
		else {
			createShareInstance(context, socials, args);
			// Icons and labels are reloaded on each successful call and are keyed by target key
			// for the picker rows.
			iconBitmaps = shareIconMap();
			socialTextMaps = socialTextMap();
		}
	}

	/**
	 * A missing asset leaves a null icon rather than failing.
	 */
	private Map<String, Bitmap> shareIconMap() {

		Map<String, Bitmap> map = new HashMap<String, Bitmap>();
		map.put(HTShareToQQ,
				BaseShare.getAssetsBitmap(mContext,
						"HTPlugins/HTShare/share_qq.png"));
		map.put(HTShareToQzone,
				BaseShare.getAssetsBitmap(mContext,
						"HTPlugins/HTShare/share_qzone.png"));
		map.put(HTShareToWechatSession, BaseShare.getAssetsBitmap(mContext,
				"HTPlugins/HTShare/share_wechat.png"));
		map.put(HTShareToWechatTimeline,
				BaseShare.getAssetsBitmap(mContext,
						"HTPlugins/HTShare/share_wechattimeline.png"));
		map.put(HTShareToSina,
				BaseShare.getAssetsBitmap(mContext,
						"HTPlugins/HTShare/share_sina.png"));
		return map;
	}

	private Map<String, String> socialTextMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(HTShareToQQ, "QQ好友");
		map.put(HTShareToQzone, "QQ空间");
		map.put(HTShareToWechatSession, "微信好友");
		map.put(HTShareToWechatTimeline, "朋友圈");
		map.put(HTShareToSina, "新浪微博");
		return map;
	}

	// 初始化HTSharePlugin 回调
	public void setShareListener(HTShareListener listener) {
		mShareListener = listener;
	}

	// 分享内容 回调listener
	public boolean shareContent(Map<String, Object> args, String[] shareTo) {
		// Checks run in this order: throttle, null content, registration, targets. The throttle
		// records its timestamp first, so a call rejected by a later check still blocks calls for
		// the next 2000 ms. shareTo must be non-null; an empty array passes validation and returns
		// false with nothing shared.
		if (!isValidCallShareMethod()) {
			Log.w("HTShare", "分享操作过快");
			return false;
		} else if (args == null) {
			shareToSocialFailure(null, "分享内容不能为空");
			return false;
		} else if (mShareInstances == null) {
			shareToSocialFailure(null, "未初始化分享平台");
			return false;
		} else if (!isVaildSocial(shareTo)) {
			shareToSocialFailure(null, "分享的平台未(完全)配置");
			return false;
		} else {
			// Only the instance dispatched to below ends up active.
			for (BaseShare instance : mShareInstances.values())
				instance.isActive = false;

			// Single target: dispatches at once and returns the sharer's own result. A key that
			// maps to no platform leaves iden empty, finds no sharer and falls through to return
			// false.
			if (shareTo.length == 1) {
				String social = shareTo[0];
				String iden = "";
				if (social.equals(HTShareToWechatSession)
						|| social.equals(HTShareToWechatTimeline))
					iden = HTSocialWechat;
				if (social.equals(HTShareToQQ) || social.equals(HTShareToQzone))
					iden = HTSocialQQ;
				if (social.equals(HTShareToSina))
					iden = HTSocialSina;
				BaseShare baseShare = mShareInstances.get(iden);
				if (baseShare != null) {
					baseShare.identifier = social;
					baseShare.isActive = true;
					return baseShare.shareContent(args, social);
				}
			}

			if (shareTo.length > 1) {
				// Multiple targets: builds one picker row per key in shareTo order and returns
				// false at once; the share happens later, when a row is selected.
				data_list.clear();
				for (String social : shareTo) {
					Bitmap img = iconBitmaps.get(social);
					String txt = socialTextMaps.get(social);
					HashMap<String, Object> map = getMap(img, txt, social);
					data_list.add(map);
				}
				
				// The picker view is created once and reused, so it keeps the context in effect at
				// its first use.
				if(mShareView == null){
					mShareView = new ShareView(mContext);
				}
				
				mShareView.show(data_list,
						new ShareView.ShareViewListener() {

							@Override
							public void onShareSelected(
									HashMap<String, Object> map) {
								// Same mapping as the single-target path, except that an unmapped
								// key is looked up as it is. The args captured when the picker was
								// shown are the ones shared, and the sharer's return value is
								// dropped.
								String shareTo = (String) map.get("identifier");
								String iden = shareTo;
								if (shareTo.equals(HTShareToWechatSession)
										|| shareTo
												.equals(HTShareToWechatTimeline))
									iden = HTSocialWechat;
								if (shareTo.equals(HTShareToQQ)
										|| shareTo.equals(HTShareToQzone))
									iden = HTSocialQQ;
								if (shareTo.equals(HTShareToSina))
									iden = HTSocialSina;
								BaseShare baseShare = mShareInstances
										.get(iden);
								if (baseShare != null) {
									baseShare.identifier = shareTo;
									baseShare.isActive = true;
									baseShare.shareContent(args, shareTo);
								}
							}
						});
				return false;
			}
		}
		return false;
	}

	/**
	 * Row keys; "identifier" is read back in onShareSelected to pick the sharer.
	 */
	private HashMap<String, Object> getMap(Bitmap img, String txt,
			String shareTo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("image", img);
		map.put("text", txt);
		map.put("identifier", shareTo);
		return map;
	}

	/**
	 * Not cancelable, so only the OK button, through DismissClickListener, closes it.
	 */
	@SuppressWarnings("deprecation")
	private void showAlertDialog(Context context, String title, String msg) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("确定", new DismissClickListener());
		alertDialog.show();
	}

	/**
	 * Each failure step shows a configuration alert and registers nothing: an unknown identifier,
	 * a class that cannot be loaded, or a class that cannot be created through its no-argument
	 * constructor. A loaded class that is not a BaseShare throws ClassCastException at the cast.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
	private void createShareInstance(Context context, String key,
			Map<String, String> args) {

		String className = this.mSupportSocias.get(key);
		if ((className == null) || (className.isEmpty())) {
			showAlertDialog(context, "配置错误", "不存在 identifier=" + key + "的类定义");
		} else {
			Class classType = null;
			try {
				classType = Class.forName(className);
			} catch (Exception e) {
			}
			if (classType == null) {
				showAlertDialog(context, "配置错误", "不支持" + className + "的分享");
			} else {
				String operationResult = null;
				Object object = null;
				try {
					object = classType.newInstance();
				} catch (InstantiationException e) {
					operationResult = e.getMessage();
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					operationResult = e.getMessage();
					e.printStackTrace();
				}
				if (object == null) {
					showAlertDialog(context, "配置错误", "identifier=" + key + "配置有误，"
							+ operationResult);
				} else {
					BaseShare baseShare = (BaseShare) object;
					// A failed initWithPars is only logged; the sharer is still registered and can
					// be dispatched to.
					if (!baseShare.initWithPars(context, args)) {
						Log.e("HTShare", "identifier=" + key + "初始化失败");
					}
					mShareInstances.put(key, baseShare);
				}
			}
		}
	}

	/**
	 * True only when every target key maps to a registered sharer. Sina needs no mapping because
	 * its target key equals its platform identifier.
	 */
	private boolean isVaildSocial(String[] socials) {
		if (this.mSupportSocias == null)
			return false;

		for (String social : socials) {
			String iden = social;

			if (social.equals(HTShareToWechatSession)
					|| social.equals(HTShareToWechatTimeline))
				iden = HTSocialWechat;
			if (social.equals(HTShareToQQ) || social.equals(HTShareToQzone))
				iden = HTSocialQQ;

			Object obj = this.mShareInstances.get(iden);
			if (obj == null)
				return false;
		}

		return true;
	}

	/**
	 * Reached from BaseShare.shareToSocialSuccess. The result map is not passed on, only the
	 * target key, the extend key and a fixed message; without a listener the outcome is dropped.
	 */
	protected void shareToSocialSuccess(BaseShare baseShare,
			Map<String, String> result) {
		if (mShareListener != null) {
			HTSharePluginObject data = new HTSharePluginObject();
			data.setIdentifier(baseShare.identifier);
			data.setExtendKey(baseShare.shareExtend);
			data.setMessage("分享完成");
			mShareListener.onShareSuccess(data);
		}
	}

	/**
	 * baseShare is null for validation errors raised by the plugin itself, and those errors report
	 * a null identifier and extend key.
	 */
	protected void shareToSocialFailure(BaseShare baseShare, String msg) {
		if (mShareListener != null) {
			HTSharePluginObject data = new HTSharePluginObject();
			data.setIdentifier(baseShare != null ? baseShare.identifier : null);
			data.setExtendKey(baseShare != null ? baseShare.shareExtend : null);
			data.setMessage(msg);
			mShareListener.onShareFailure(data);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (BaseShare instance : mShareInstances.values()) {
			instance.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Intent intent) {
		for (BaseShare instance : mShareInstances.values())
			instance.onNewIntent(intent);
	}

	/**
	 * Accepts only when more than 2000 ms have passed since the last accepted call, and records
	 * the time only then. E.g. a call at 10000 is accepted, one at 11500 is rejected (gap 1500),
	 * and one at 12001 is accepted. The first call passes because the stored time starts at 0.
	 */
	public boolean isValidCallShareMethod() {
		long now = System.currentTimeMillis();
		if (now - this.mLastTimeOfCallShareMethod <= SHARE_TIME_INTERVAL)
			return false;
		this.mLastTimeOfCallShareMethod = now;
		return true;
	}

	/**
	 * Inner (non-static) result payload, built anew for each listener callback.
	 */
	public class HTSharePluginObject {
		private String identifier;
		private String extendKey;
		private String message;

		public HTSharePluginObject() {
		}

		public String getIdentifier() {
			return identifier;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public String getExtendKey() {
			return extendKey;
		}

		public void setExtendKey(String extendKey) {
			this.extendKey = extendKey;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}
}
