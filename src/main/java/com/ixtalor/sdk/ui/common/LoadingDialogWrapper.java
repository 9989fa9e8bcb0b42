/*
 * Builds one Dialog for the given activity on first show, with no title, no back cancel and a
 * transparent window, and reuses it for every later show. Show does nothing once the activity is
 * finishing or destroyed. Dismiss does nothing unless the dialog is showing.
 */
package com.ixtalor.sdk.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 加载中弹框：包装一个普通 Dialog。重复 show、未显示时 dismiss、页面已关闭时调用都会被忽略
 */
public class LoadingDialogWrapper {

    private final Activity activity;
    private Dialog dialog;

    private LoadingDialogWrapper(Activity activity) {
        this.activity = activity;
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    private boolean isActivityAlive() {
        // Activity.isDestroyed needs API 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public void show() {
        if (!isActivityAlive()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResHelper.getLayout(activity, "xt_dialog_loading"));
            dialog.setCancelable(false);
            // getWindow can return null, so the transparent background is applied only when a
            // window exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // The isShowing check makes repeated show calls cheap and keeps them from stacking.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }
}
