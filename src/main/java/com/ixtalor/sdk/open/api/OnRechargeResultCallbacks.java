package com.ixtalor.sdk.open.api;

/**
 * 充值结果：0 失败或取消；1 成功
 */
public interface OnRechargeResultCallbacks {

    /**
     * 0 covers both failure and cancel, so the two cannot be told apart here.
     */
    void onResult(int code);
}
