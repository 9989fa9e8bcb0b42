/*
 * Contract for real-name verification: a visitor flag, an online-timeout flag and a result
 * callback sit alongside three dialog entry points.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;

/**
 * 实名认证提供者
 */
public interface IRealNameAuthProvider {

    /**
     * Declared to return the provider so the two setters can be chained.
     */
    IRealNameAuthProvider setVisitors(boolean visitors);

    IRealNameAuthProvider setOnlineTimeOut(boolean onlineTimeOut);

    void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback callback);

    /**
     * 实名认证提示弹框
     */
    void showRealNameAuthAlertDialog(Context context);

    /**
     * 实名认证信息编辑弹框
     */
    void showRealNameAuthDialog(Activity activity, boolean isFinishCurrentActivity);

    /**
     * 实名认证失败弹框
     */
    void showRealNameAuthFailureDialog(Context context);
}
