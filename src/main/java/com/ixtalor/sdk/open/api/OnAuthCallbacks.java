/*
 * Receives one of three login outcomes. CoreDispatcher calls every registered instance for each
 * outcome.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * 登录结果回调
 */
public interface OnAuthCallbacks {

    /**
     * 小号登录成功，result 带 uid、token(小号 token)、实名信息
     */
    void onLoginSuccess(AuthResult result);

    void onLoginFailure(String msg);

    /**
     * 玩家在登录前拒绝了隐私协议，不会再弹登录框
     */
    void onDeclinePrivacyAgreement();
}
