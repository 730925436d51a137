package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK, which is not served: receives the QQ app's answer.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
