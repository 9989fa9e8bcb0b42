/*
 * Shows a non-cancelable payment-result dialog whose title, status icon and button color depend on
 * a success flag passed in the arguments bundle. show() stores the flag, initData() reads it back
 * and wires the button, and clicking the button passes the same flag to the optional callback
 * before dismissing. The window width is set as a share of the screen width and is applied again
 * on resume and on configuration change.
 */
package com.ixtalor.sdk.ui.payment;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

/**
 * 支付结果消息对话框
 */
public class PayCompletedAlertDialog extends BaseDialogFragment {
    /**
     * Bundle key for the success flag; show() writes it and initData() reads it, so both must use
     * this same key.
     */
    private static final String EXTRA_COMPLETED_TYPE = "pay_completed_type";

    private TextView titleView;
    private ImageView statusView;
    private TextView completedView;

    /**
     * Optional; when it is null the button only dismisses the dialog.
     */
    private Callback.Callable<Boolean> onCompletedCallback;

    /**
     * The fragment tag is the class's simple name, and the flag travels in the arguments bundle.
     */
    public static PayCompletedAlertDialog show(FragmentManager fragmentManager, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_COMPLETED_TYPE, success);
        return (PayCompletedAlertDialog) new PayCompletedAlertDialog().showDialog(fragmentManager, PayCompletedAlertDialog.class.getSimpleName(), bundle);
    }

    public void setOnCompletedCallback(Callback.Callable<Boolean> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_completed_alert";
    }

    @Override
    protected void initView(View rootView) {
        titleView = findViewById(rootView, "pay_completed_title");
        statusView = findViewById(rootView, "pay_completed_status");
        completedView = findViewById(rootView, "pay_completed_button");
    }

    @Override
    protected void initData() {
        // Back and outside touches do nothing, so the button is the only way to close the dialog.
        setCancelable(false);
        setDialogWindowSize(getResources().getConfiguration());
        // With no arguments the flag defaults to false, so the dialog shows the failure state.
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        final boolean isSuccess = bundle.getBoolean(EXTRA_COMPLETED_TYPE, false);
        titleView.setText(isSuccess ? "支付成功" : "支付失败");
        statusView.setImageResource(getDrawableId(isSuccess ? "xt_svg_success" : "xt_svg_failure"));
        completedView.setTextColor(Color.parseColor(isSuccess ? "#49BE51" : "#FF5100"));
        completedView.setSelected(isSuccess);
        ViewHelper.setSingleClick(completedView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCompletedCallback != null) {
                    // The callback runs before the dismiss, so it still sees the dialog attached.
                    onCompletedCallback.call(isSuccess);
                }
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied again here because setDialogWindowSize does nothing while the dialog or its
        // window is still null.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration configuration) {
        Window dialogWindow = getDialog() != null ? getDialog().getWindow() : null;
        if (dialogWindow != null) {
            boolean portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
            // Width in dp is a share of screenWidthDp: a portrait width of 400 gives 280, and a
            // landscape width of 800 gives 320; the cast drops any fraction.
            int windowWidth = (int) (portrait ? configuration.screenWidthDp * 0.7F : configuration.screenWidthDp * 0.4F);
            dialogWindow.setLayout(DisplayHelper.dp2px(getActivity(), windowWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setGravity(Gravity.CENTER);
        }
    }
}
