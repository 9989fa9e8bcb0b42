/*
 * CoreDispatcher sends code 1 with a name and ID number, or a new result with code -1.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * 实名认证结果：code 1 成功(带实名信息)，-1 失败或以游客身份继续
 */
public interface OnRealNameAuthCallbacks {

    void onCallback(AuthResult result);
}
