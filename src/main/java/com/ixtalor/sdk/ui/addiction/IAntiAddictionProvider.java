/*
 * Contract for the anti-addiction feature. Its setters return the provider so calls can be
 * chained. Other methods start and finish the online-time polling task, show the alert dialogs for
 * the time-out cases, and release resources on destroy.
 */
package com.ixtalor.sdk.ui.addiction;

import android.content.Context;

/**
 * 防沉迷提供者
 */
public interface IAntiAddictionProvider {

    IAntiAddictionProvider setVisitors(boolean visitors);

    IAntiAddictionProvider setOnlineTimeOut(boolean onlineTimeOut);

    IAntiAddictionProvider setTimeOutType(boolean timeOutType);

    /**
     * 延迟开始在线时长轮询
     */
    void startTask(boolean identity);

    /**
     * Overload of startTask that takes the delay choice explicitly instead of always delaying.
     */
    void startTask(boolean identity, boolean isDelay);

    void finishTask(Context context);

    void showAntiAddictionAlertDialog(Context context, boolean identity, boolean type);

    void showNonRealNamePlayerTimeOutOnlineDialog(Context context);

    void showRealNamePlayerOnlineTimeOutDialog(Context context);

    void onDestroy();
}
