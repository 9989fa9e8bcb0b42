/*
 * Runs before CoreDispatcher restarts game tasks, which it does only for code 2.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * 切换小号结果：code 2 成功(uid、token)，-2 失败
 */
public interface OnSecondAccountSwitchCallbacks {

    void onCallback(AuthResult result);
}
