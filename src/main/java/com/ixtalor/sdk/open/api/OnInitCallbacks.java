/*
 * Reports that SDK initialization succeeded, or that it failed, with a message.
 */
package com.ixtalor.sdk.open.api;

/**
 * SDK 初始化结果回调
 */
public interface OnInitCallbacks {

    void onInitSuccess();

    void onInitFailure(String msg);
}
