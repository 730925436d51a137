package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK, which is not served: an error that the QQ app reports.
 */
public class UiError {

    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
