/*
 * Alert dialog that is meant to be built through the nested Builder. Texts and the cancel-button
 * flag go into the argument Bundle, while the two click listeners are copied directly into fields
 * of the new instance. initView reads the texts with defaults, hides cancel when asked, and sends
 * both buttons through one helper that dismisses first and then runs the listener. A dialog
 * recreated from its arguments keeps its texts but has no listeners.
 */
package com.ixtalor.sdk.ui.common;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;

/**
 * 消息提示弹框：标题、内容、确认按钮和可隐藏的取消按钮，请使用 Builder
 */
public class MsgAlertDialog extends BaseDialogFragment {

    private static final String EXTRA_TITLE = "msg_alert_title";
    private static final String EXTRA_MESSAGE = "msg_alert_message";
    private static final String EXTRA_CONFIRM_TEXT = "msg_alert_confirm_text";
    private static final String EXTRA_CANCEL_TEXT = "msg_alert_cancel_text";
    private static final String EXTRA_CANCEL_ENABLE = "msg_alert_cancel_enable";

    // Listeners stay in fields; only the texts travel in the arguments.
    private View.OnClickListener onConfirmListener;
    private View.OnClickListener onCancelListener;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_msg_alert";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        // Bundle.EMPTY lets every lookup below fall back to its default when no arguments were
        // given.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        TextView titleView = findViewById(view, "msg_alert_title");
        TextView messageView = findViewById(view, "msg_alert_message");
        TextView cancelView = findViewById(view, "msg_alert_cancel");
        TextView confirmView = findViewById(view, "msg_alert_confirm");
        // A missing or null text falls back to the default shown in each call.
        titleView.setText(bundle.getString(EXTRA_TITLE, "提示"));
        messageView.setText(bundle.getString(EXTRA_MESSAGE, ""));
        confirmView.setText(bundle.getString(EXTRA_CONFIRM_TEXT, "确定"));
        cancelView.setText(bundle.getString(EXTRA_CANCEL_TEXT, "取消"));
        // The cancel button shows unless setCancelButtonEnable(false) was called.
        cancelView.setVisibility(bundle.getBoolean(EXTRA_CANCEL_ENABLE, true) ? View.VISIBLE : View.GONE);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(onConfirmListener, v);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(onCancelListener, v);
            }
        });
    }

    /**
     * The dialog is dismissed before the listener runs: a listener may close the screen whose
     * FragmentManager holds this dialog (e.g. showMenu(false) from the account page).
     */
    private void onButtonClick(View.OnClickListener listener, View v) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /** 链式建造者，每个 set 方法都返回 Builder **/
    public static class Builder {

        private final Bundle bundle = new Bundle();
        private View.OnClickListener onConfirmListener;
        private View.OnClickListener onCancelListener;

        public Builder() {
        }

        public Builder setTitle(String title) {
            bundle.putString(EXTRA_TITLE, title);
            return this;
        }

        public Builder setMessage(String message) {
            bundle.putString(EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setOnConfirmListener(View.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        /**
         * Sets only the confirm text; the listener is kept by the View.OnClickListener overload.
         */
        public Builder setOnConfirmListener(String text) {
            bundle.putString(EXTRA_CONFIRM_TEXT, text);
            return this;
        }

        public Builder setOnConfirmListener(String text, View.OnClickListener listener) {
            // Chains the text overload and the listener overload, so both are set by one call.
            return setOnConfirmListener(text).setOnConfirmListener(listener);
        }

        public Builder setOnCancelListener(String text) {
            bundle.putString(EXTRA_CANCEL_TEXT, text);
            return this;
        }

        /**
         * Cancel has no listener-only overload. This one sets both, and the text-only overload
         * leaves any listener already set untouched.
         */
        public Builder setOnCancelListener(String text, View.OnClickListener listener) {
            this.onCancelListener = listener;
            return setOnCancelListener(text);
        }

        /**
         * 取消按钮默认显示
         */
        public Builder setCancelButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_CANCEL_ENABLE, enable);
            return this;
        }

        /**
         * Each call creates a new dialog. The builder's current listeners are assigned before
         * showDialog, so they are already in place when the view is built.
         */
        public MsgAlertDialog show(FragmentManager fm) {
            MsgAlertDialog dialog = new MsgAlertDialog();
            dialog.onConfirmListener = onConfirmListener;
            dialog.onCancelListener = onCancelListener;
            dialog.showDialog(fm, MsgAlertDialog.class.getSimpleName(), bundle);
            return dialog;
        }
    }
}
