package com.ixtalor.sdk.ui.account;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.util.DisplayHelper;

/**
 * 账号中心小对话框的窗口尺寸：竖屏宽 70%，横屏宽 40%，高度自适应，居中透明背景。
 */
class AccountDialogs {

    static void setWindowSize(Dialog dialog, Configuration configuration) {
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            float factor = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.7f : 0.4f;
            Number width = configuration.screenWidthDp * factor;
            window.setLayout(DisplayHelper.dp2px(dialog.getContext(), width.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
