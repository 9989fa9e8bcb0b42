/*
 * Receives the confirm or cancel click of the anti-addiction alert, along with the activity that
 * shows it.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;

/**
 * 防沉迷弹框按钮点击的接收者
 */
public interface AntiAddictionAlertObserver {

    void onCancelClick(Activity activity);

    void onConfirmClick(Activity activity);
}
