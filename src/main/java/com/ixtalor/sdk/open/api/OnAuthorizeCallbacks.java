/*
 * Reports whether the player granted or denied the privacy agreement and permissions.
 */
package com.ixtalor.sdk.open.api;

/**
 * 隐私协议与权限授权结果回调
 */
public interface OnAuthorizeCallbacks {

    void onGranted();

    void onDenied();
}
