package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK, which is not served: receives the Weibo app's reply.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
