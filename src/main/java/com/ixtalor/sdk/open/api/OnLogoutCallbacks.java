/*
 * Receives the logout result code before CoreDispatcher clears the secondary account.
 */
package com.ixtalor.sdk.open.api;

/**
 * 注销回调，resultCode 1 表示已注销
 */
public interface OnLogoutCallbacks {

    void onCallback(int resultCode);
}
