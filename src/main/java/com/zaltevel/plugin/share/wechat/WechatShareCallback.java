/*
 * A lazily created, process-wide single instance that carries the app id from HTWechatShare to the
 * entry activity and holds the latest share so that WeChat responses reach it; notifications with
 * no share set do nothing.
 */
package com.zaltevel.plugin.share.wechat;

import com.zaltevel.plugin.share.BaseShare;

public final class WechatShareCallback {

    /**
     * Replaced by each shareContent call, so only the most recent share is notified.
     */
    private BaseShare share;
    private static WechatShareCallback instance = null;
    public String appId;

    public static WechatShareCallback getInstance() {
        if (instance == null) {
            instance = new WechatShareCallback();
        }
        return instance;
    }

    public final void setShare(BaseShare share) {
        this.share = share;
    }

    public final void notifySuccess() {
        if (share != null) {
            share.shareToSocialSuccess(null);
        }
    }

    public final void notifyFailure(String msg) {
        if (share != null) {
            share.shareToSocialFailure(msg);
        }
    }
}
