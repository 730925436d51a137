package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK, which is not served: the Weibo app's reply, read from the
 * "errCode" extra of the Intent it sends back.
 */
public class BaseResponse {

    public int errCode;
}
