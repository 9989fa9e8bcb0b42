package com.ixtalor.sdk.ui.payment.callback;

/**
 * 支付结果回调
 */
public interface OnPayResultCallback {
    /**
     * @param code 1：成功，0：失败或放弃
     */
    void onPayResult(int code);
}
