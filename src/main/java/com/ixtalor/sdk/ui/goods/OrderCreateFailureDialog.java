/*
 * Shows a dialog that cannot be cancelled and forwards its two button taps to listeners the caller
 * supplies. The "xt_tv_sure" button runs the cancel listener and then closes the dialog. The
 * "xt_tv_continue_auth" button only runs the to-auth listener and leaves the dialog open. Whenever
 * the window exists, its width is recomputed from the current orientation and screen width in dp,
 * on setup, on every resume and on every configuration change.
 */
package com.ixtalor.sdk.ui.goods;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;

public class OrderCreateFailureDialog extends BaseDialogFragment {
    /**
     * Read only when the button is tapped, so it may be set before or after the view is built. If
     * it is null, the sure button just dismisses.
     */
    private View.OnClickListener onCancelAuthListener;
    /**
     * If null, the continue button does nothing at all.
     */
    private View.OnClickListener onToAuthListener;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_order_create_failure";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "xt_tv_sure").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelAuthListener != null) {
                    onCancelAuthListener.onClick(v);
                }
                // Runs after the listener, and uses the state-loss variant so it does not throw
                // when the host's state has already been saved.
                dismissAllowingStateLoss();
            }
        });

        // Unlike the sure button, this one never dismisses, so the listener must close the dialog
        // itself if that is wanted.
        findViewById(view, "xt_tv_continue_auth").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onToAuthListener != null) {
                    onToAuthListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Back presses and outside touches do not close the dialog, which leaves the buttons as
        // the way out.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
    }

    public void setOnToAuthListener(View.OnClickListener onToAuthListener) {
        this.onToAuthListener = onToAuthListener;
    }

    public void setOnCancelAuthListener(View.OnClickListener onCancelAuthListener) {
        this.onCancelAuthListener = onCancelAuthListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing is applied again here and after configuration changes, so the width follows the
        // current orientation rather than the one at creation.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration newConfig) {
        // With no dialog or no window yet, sizing is silently skipped.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Width is a share of the screen width in dp: 70% in portrait and 40% otherwise.
                // For example, 360dp × 0.7 gives 252dp, and 800dp × 0.4 gives 320dp. The result is
                // truncated before being converted to px.
                boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
                float screenScale = portrait ? 0.7F : 0.4F;
                int windowWidth = (int) (newConfig.screenWidthDp * screenScale);
                // The height wraps the content, and the default window background is replaced with
                // a transparent one.
                window.setLayout(DisplayHelper.dp2px(getActivity(),windowWidth), WindowManager.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }
}
