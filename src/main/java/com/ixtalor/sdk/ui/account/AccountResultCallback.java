/*
 * Shared request callback for the account panels. prepare parses the raw response string into a
 * ResultBody, and onSuccess then routes it by code. Network errors and cancellation both log and
 * show the same network toast. Subclasses implement onResult, and may override onSuccess or
 * onError to add work before delegating to super.
 */
package com.ixtalor.sdk.ui.account;

import android.app.Activity;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ResultBody;

/**
 * 账号中心各面板共用的请求回调：code 1 交给 onResult，1001 弹出登录失效，其他 code 提示服务端消息，网络错误提示“网络异常”。
 */
abstract class AccountResultCallback implements Callback.PrepareCallback<String, ResultBody<String>> {
    /**
     * Used as the host for the login-expired dialog on code 1001.
     */
    private final Activity activity;

    public AccountResultCallback(Activity activity) {
        this.activity = activity;
    }

    /** 只在 code 1 时调用 */
    protected abstract void onResult(ResultBody<String> result);

    @Override
    public ResultBody<String> prepare(String rawData) throws Throwable {
        return ResultBody.format(rawData);
    }

    @Override
    public void onSuccess(ResultBody<String> result) {
        if (result.getCode() == 1) {
            onResult(result);
        } else if (result.getCode() == 1001) {
            TokenExceedAlertDialog.show(activity);
        } else {
            ToastHelper.show(result.getMsg());
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        LogHelper.e(ex.getMessage());
        ToastHelper.show("网络异常");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        LogHelper.e(cex.getMessage());
        ToastHelper.show("网络异常");
    }
}
