/*
 * Shares text, an image or a web link to a WeChat chat or the timeline through the WeChat SDK.
 * initWithPars must run first: it creates the API object, registers the app id and stores that id
 * in WechatShareCallback for the entry activity. shareContent picks the kind of message from which
 * BaseShare fields are filled, builds a SendMessageToWX.Req with share or shareThumbImageData, and
 * sends it. When an image or thumbnail must first be downloaded, a worker thread builds and sends
 * its own request instead. Before sending, the object registers itself with WechatShareCallback so
 * the entry activity can report the outcome.
 */
package com.zaltevel.plugin.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.zaltevel.plugin.share.BaseShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class HTWechatShare extends BaseShare {

    private Context mContext;
    protected IWXAPI mWXApi;
    protected int mScene = SendMessageToWX.Req.WXSceneSession;
    /**
     * Request for the synchronous paths; cleared at the start of each share so a request from an
     * earlier call is not resent.
     */
    SendMessageToWX.Req req = null;

    @Override
    public boolean initWithPars(Context context, Map<String, String> pars) {
        super.initWithPars(context, pars);
        Log.i("HTShare", "微信分享初始化");

        mContext = context;
        mWXApi = WXAPIFactory.createWXAPI(context, null);

        WechatShareCallback.getInstance().appId = pars.get("app_id");

        Log.i("HTShare", "appid=" + pars.get("app_id") + ", register=" + mWXApi.registerApp(pars.get("app_id")));
        // Returns false when no app_id was given, otherwise the result of registering it.
        return pars.get("app_id") == null ? false : mWXApi.registerApp(pars.get("app_id"));
    }

    @Override
    public boolean shareContent(Map<String, Object> args, String identifier) {
        super.shareContent(args, identifier);
        req = null;

        // Without the WeChat app only a toast is shown and nothing is sent.
        if (!mWXApi.isWXAppInstalled()) {
            Toast.makeText(mContext, "请先安装微信客户端！", Toast.LENGTH_SHORT).show();
        } else {
            // Any other share type leaves mScene at its previous value, which is the chat scene
            // before the first share.
            if (identifier.equals("wechat_timeline")) {
                mScene = SendMessageToWX.Req.WXSceneTimeline;
            }

            if (identifier.equals("wechat_session")) {
                mScene = SendMessageToWX.Req.WXSceneSession;
            }

            // Registered before any request is sent, so a response arriving at the entry activity
            // is routed to this share.
            WechatShareCallback.getInstance().setShare(this);

            // Text is sent only when no image source and no link is set; for example, text plus a
            // link falls through to the link branch.
            if (!isNullOrEmpty(shareText) && shareImageData == null && isNullOrEmpty(shareImageURL) && isNullOrEmpty(shareLinkURL)
                    && isNullOrEmpty(shareImageLocalPath)) { //分享文字
                WXTextObject textObj = new WXTextObject();
                textObj.text = shareText;

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = shareDescription;

                req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                req.scene = mScene;
            }
            else if ((shareImageData != null || !isNullOrEmpty(shareImageURL) || !isNullOrEmpty(shareImageLocalPath)) && isNullOrEmpty(shareLinkURL)) { //分享图片
                Log.i("HTShare", "分享图片");
                // **************文件优先级**************【高】
                // shareImageLocalPath > shareImageData > shareImageURL
                if (isNullOrEmpty(shareImageLocalPath) && shareImageData == null && !isNullOrEmpty(shareImageURL)) {
                    Log.i("HTShare", "分享url图片");
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            // Runs off the calling thread, so the request is built and sent here
                            // rather than through req, which stays null and is skipped at the end.
                            shareImageData = getBitmap(shareImageURL);
                            Log.i("HTShare", "download finish！imageData=" + shareImageData);
                            // A failed download sends nothing and reports nothing to the callback.
                            if (shareImageData != null) {
                                mWXApi.sendReq(share(shareImageData));
                            }
                        }
                    });

                    Log.i("HTShare", "start downloading···");
                    t.start();
                }
                else {
                    if (!isNullOrEmpty(shareImageLocalPath)) {
                        Log.i("HTShare", "分享本地图片,path=" + shareImageLocalPath);
                        // A local path replaces any bitmap that was already passed in.
                        shareImageData = BitmapFactory.decodeFile(shareImageLocalPath);
                    }
                    req = share(shareImageData);
                }
            }
            else if (!isNullOrEmpty(shareLinkURL)) { //分享链接
                Log.e("HTShare", "分享链接");

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareLinkURL;

                final WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareTitle;
                msg.description = shareDescription;

                // 缩略图优先级：shareThumbLocalPath > shareThumbImageData > shareThumbImageURL
                if (shareThumbImageData != null || !isNullOrEmpty(shareThumbLocalPath) || !isNullOrEmpty(shareThumbImageURL)) {
                    if (shareThumbImageData == null && isNullOrEmpty(shareThumbLocalPath) && !isNullOrEmpty(shareThumbImageURL)) {
                        Log.i("HTShare", "shareThumbImageURL->" + shareThumbImageURL);

                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                shareThumbImageData = getBitmap(shareThumbImageURL);
                                // Built on the worker thread and sent from here; a null result
                                // from a failed download sends nothing.
                                SendMessageToWX.Req req = shareThumbImageData(shareThumbImageData, msg);
                                if (req != null) {
                                    mWXApi.sendReq(req);
                                }
                            }
                        });
                        t.start();
                    } else {
                       if (!isNullOrEmpty(shareThumbLocalPath)) {
                           Log.i("HTShare", "shareThumbLocalPath->" + shareThumbLocalPath);
                           shareThumbImageData = BitmapFactory.decodeFile(shareThumbLocalPath);
                       }
                        // Sets req only when a thumbnail bitmap exists, so the send below is
                        // skipped otherwise.
                        req = shareThumbImageData(shareThumbImageData, msg);
                    }
                }
                else {
                    Toast.makeText(mContext, "请传入shareThumbImageData、shareThumbLocalPath、shareThumbImageURL任一格式的缩略图", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            // Null on the download paths and when no branch matched, for example when every share
            // field is empty.
            if (req != null) {
                mWXApi.sendReq(req);
            }
        }
        // False on every path; the outcome of a sent request arrives later through
        // WechatShareCallback.
        return false;
    }

    /**
     * Returns a new request and leaves the req field alone, as a worker thread also calls this.
     */
    private SendMessageToWX.Req share(Bitmap imageData) {
        WXImageObject imgObj = new WXImageObject(imageData);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The same bitmap also supplies the thumbnail bytes via compressBitmapToByteArray.
        msg.thumbData = compressBitmapToByteArray(imageData);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = mScene;

        return req;
    }

    /**
     * Returns null, so nothing is sent, when the thumbnail could not be downloaded or decoded.
     */
    public SendMessageToWX.Req shareThumbImageData(Bitmap shareThumbImageData, WXMediaMessage msg) {
        if (shareThumbImageData == null) {
            return null;
        }
        // The bitmap is recycled right after its bytes are taken, so callers must not draw it
        // again; this includes the shareThumbImageData field passed in from shareContent.
        msg.thumbData = compressBitmapToByteArray(shareThumbImageData);

        shareThumbImageData.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = mScene;

        return req;
    }
}
