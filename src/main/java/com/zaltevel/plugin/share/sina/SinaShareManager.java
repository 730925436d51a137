/*
 * A lazily created singleton holding the Weibo state that HTSinaShare and HTSinaShareActiviy
 * share: the app key, the registered API object, the pending request and the BaseShare to notify.
 * HTSinaShare writes the key, request and BaseShare; the activity reads them, caches the API and
 * clears the request after a result.
 */
package com.zaltevel.plugin.share.sina;

import com.zaltevel.plugin.share.BaseShare;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

/**
 * 微博功能管理器
 */
public final class SinaShareManager {

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static SinaShareManager instance;

    private IWeiboShareAPI weiboShareApi;
    private String appkey;
    private SendMultiMessageToWeiboRequest shareRequest;
    /**
     * Set by HTSinaShare.shareContent and never cleared, so it names the most recent sharer.
     */
    private BaseShare baseShare;
    
    public final IWeiboShareAPI getWeiboShareApi() {
        return weiboShareApi;
    }

    public final void setWeiboShareApi(IWeiboShareAPI weiboShareApi) {
        this.weiboShareApi = weiboShareApi;
    }

    public final String getAppkey() {
        return appkey;
    }

    public final void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public final SendMultiMessageToWeiboRequest getShareRequest() {
        return shareRequest;
    }

    public final void setShareRequest(SendMultiMessageToWeiboRequest shareRequest) {
        this.shareRequest= shareRequest;
    }
    
    public final BaseShare getBaseShare() {
        return baseShare;
    }

    public final void setBaseShare(BaseShare baseShare) {
        this.baseShare= baseShare;
    }

    public static SinaShareManager getInstance() {
        if (instance == null) {
            instance = new SinaShareManager();
        }
        return instance;
    }
    
    /**
     * Notifies the sharer if one is set, always drops the pending request, and keeps baseShare.
     */
    public final void reportFailure(String error){
    	if(this.baseShare != null){
    		this.baseShare.shareToSocialFailure(error);
    	}
        shareRequest = null;
    }
    
}
