package com.ixtalor.sdk.open.api;

/**
 * 防沉迷在线状态：0 未达限制，非 0 已达限制
 */
public interface OnAntiAddictionCallbacks {

    /**
     * Every registered listener receives the same code from CoreDispatcher.notifyOnlineTimeState.
     */
    void onCallback(int code);
}
