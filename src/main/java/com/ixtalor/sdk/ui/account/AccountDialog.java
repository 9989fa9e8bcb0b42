/*
 * Base for the account center's small dialogs: it supplies a transparent dialog style and, on each
 * resume, sizes the window from the current screen width, leaving the height to the content.
 * Subclasses provide only their layout and views.
 */
package com.ixtalor.sdk.ui.account;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;

/**
 * 账号中心小对话框的基类：透明样式，竖屏宽 70%，横屏宽 40%，高度自适应，居中透明背景。
 */
abstract class AccountDialog extends BaseDialogFragment {

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        // Before the dialog exists there is no window, so sizing is skipped.
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            Configuration configuration = getResources().getConfiguration();
            float factor = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.7f : 0.4f;
            // screenWidthDp is in dp, so the scaled width is converted to pixels before setLayout.
            // Example: 360dp in portrait gives 360 × 0.7 = 252dp, and 800dp in landscape gives
            // 320dp.
            int width = (int) (configuration.screenWidthDp * factor);
            window.setLayout(DisplayHelper.dp2px(dialog.getContext(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
