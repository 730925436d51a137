package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK, which is not served: the WeChat app's reply, read from the
 * "errCode" extra of the Intent it sends back.
 */
public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
