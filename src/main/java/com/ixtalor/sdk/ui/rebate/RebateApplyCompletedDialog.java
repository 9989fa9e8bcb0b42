/*
 * Shows a confirmation dialog after a rebate application goes through; the dialog can't be
 * cancelled, so its OK button is the only way to close it. OK runs an optional callback and then
 * dismisses. The window width is recomputed as a fraction of the screen width during setup, on
 * resume and on configuration change, so the dialog keeps its proportion after rotation.
 */
package com.ixtalor.sdk.ui.rebate;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

public class RebateApplyCompletedDialog extends BaseDialogFragment{

    /**
     * Runs before dismissal when OK is tapped; if it was never set, OK only dismisses.
     */
    private Runnable onCallback;
    public void setOnCallback(Runnable callback){
        this.onCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_rebate_apply_completed";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        ViewHelper.setSingleClick(findViewById(view,"rebate_apply_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCallback != null){
                    onCallback.run();
                }
                // dismissAllowingStateLoss avoids the IllegalStateException that dismiss() throws
                // when the host state has already been saved.
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // 只能通过确认按钮关闭
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the dialog or its window was null when initData ran, that call did nothing; this call
        // sizes the window once the dialog is showing.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(getResources().getConfiguration());
    }

    private void setDialogWindowSize(Configuration newConfig){
        if(getDialog() != null){
            Window window = getDialog().getWindow();
            if(window != null){
                // Width is 70% of screen width in portrait and 40% otherwise, truncated to whole
                // dp and then converted to px: 400 dp portrait gives 280 dp, and 800 dp landscape
                // gives 320 dp.
                float factor = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? 0.7f : 0.4f;
                int windowWidth = DisplayHelper.dp2px(getActivity(), (int) (newConfig.screenWidthDp * factor));
                window.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

}
