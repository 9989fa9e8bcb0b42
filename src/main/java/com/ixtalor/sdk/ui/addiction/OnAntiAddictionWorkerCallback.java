package com.ixtalor.sdk.ui.addiction;

/**
 * 防沉迷服务的轮询结果
 */
public interface OnAntiAddictionWorkerCallback {

    /**
     * 每次轮询成功后调用，code 为 0 表示未触发防沉迷
     */
    void onlineTimeState(int code);

    /**
     * 触发防沉迷（code 非 0）时调用一次
     */
    void onAntiAddiction(boolean identity);
}
