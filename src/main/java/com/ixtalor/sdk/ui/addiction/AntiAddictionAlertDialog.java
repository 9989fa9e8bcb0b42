/*
 * Shows a modal anti-addiction alert as a small centered activity instead of a Dialog. Callers
 * configure a Builder, which stores the title, content, button labels and visibility flags in a
 * Bundle and starts this activity with it; initData reads those extras back into the views. Each
 * Builder registers itself as an observer with AntiAddictionAlertDispatcher when it is
 * constructed. The buttons report clicks to that dispatcher with this activity and a flag, true
 * for confirm and false for cancel, and the Builder's onCancelClick and onConfirmClick run the
 * callables it was given. The back key is kept from the default handling.
 */
package com.ixtalor.sdk.ui.addiction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Space;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseActivity;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

public class AntiAddictionAlertDialog extends BaseActivity {

    private TextView titleView;
    private TextView contentView;
    private Space buttonSpace;
    private TextView cancelView;
    private TextView confirmView;
    private TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is sized from the current configuration before super.onCreate runs, and this
        // is the only call, so the width is computed once per activity creation.
        setDialogWindowSize(getResources().getConfiguration());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getLayoutResName() {
        // This is a resource name, not an R id, so the view names used in initView must exist in
        // this layout.
        return "xt_dialog_anti_addiction_alert";
    }

    @Override
    protected void initView() {
        // Views are found by resource name, and initData calls methods on all six without null
        // checks, so each name must resolve.
        titleView = findViewById("anti_addiction_alert_title");
        contentView = findViewById("anti_addiction_alert_content");
        buttonSpace = findViewById("anti_addiction_alert_space");
        cancelView = findViewById("anti_addiction_alert_cancel");
        confirmView = findViewById("anti_addiction_alert_confirm");
        tipsView = findViewById("anti_addiction_alert_tips");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because getIntent otherwise keeps returning the first intent, and
        // initData reads its extras from getIntent; without it a reused instance would keep
        // showing the old alert.
        setIntent(intent);
        initData();
    }

    @Override
    protected void initData() {
        // With no extras every lookup falls back to its default, which gives an empty title and
        // content with both buttons and the tips hidden.
        Bundle bundle = getIntent().getExtras() != null ?
                getIntent().getExtras() :
                Bundle.EMPTY;

        titleView.setText(bundle.getString(Builder.EXTRA_ALERT_TITLE, ""));
        String content = bundle.getString(Builder.EXTRA_ALERT_CONTENT, "");
        boolean contentIsHtml = bundle.getBoolean(Builder.EXTRA_ALERT_CONTENT_TYPE, false);
        // Content is parsed as HTML only when the builder set the flag through setContent(content,
        // true); otherwise the raw string is shown, markup included.
        contentView.setText(contentIsHtml ? TextHelper.fromHtml(content) : content);
        boolean isCancelButtonEnable = bundle.getBoolean(Builder.EXTRA_ALERT_CANCEL_ENABLE, false);
        cancelView.setVisibility(isCancelButtonEnable ? View.VISIBLE : View.GONE);
        // Visibility and label come from separate extras, so a label given without
        // setCancelButtonEnable(true) is never shown.
        cancelView.setText(bundle.getString(Builder.EXTRA_ALERT_CANCEL_TEXT, ""));

        // Listeners are set again on every initData call, including after onNewIntent; the false
        // flag tells the dispatcher this was the cancel button.
        ViewHelper.setSingleClick(cancelView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiAddictionAlertDispatcher.with().notifyCallbackEvent(false, AntiAddictionAlertDialog.this);
            }
        });

        boolean isConfirmButtonEnable = bundle.getBoolean(Builder.EXTRA_ALERT_CONFIRM_ENABLE, false);
        confirmView.setVisibility(isConfirmButtonEnable ? View.VISIBLE : View.GONE);
        confirmView.setText(bundle.getString(Builder.EXTRA_ALERT_CONFIRM_TEXT, ""));
        ViewHelper.setSingleClick(confirmView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiAddictionAlertDispatcher.with().notifyCallbackEvent(true, AntiAddictionAlertDialog.this);
            }
        });

        // The gap between the buttons appears only when both are shown; with only confirm enabled,
        // for example, the space is gone too.
        buttonSpace.setVisibility(isCancelButtonEnable && isConfirmButtonEnable ? View.VISIBLE : View.GONE);
        boolean isShowTips = bundle.getBoolean(Builder.EXTRA_ALERT_SHOW_TIPS, false);
        tipsView.setVisibility(isShowTips ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置弹窗尺寸大小
     * @param newConfig  新配置
     */
    private void setDialogWindowSize(Configuration newConfig) {
        Window window = getWindow();
        if (window != null){
            View view = window.getDecorView();
            // Both the decor view and the window get transparent backgrounds, so only the layout's
            // own drawing is visible around the alert.
            view.setBackgroundColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Portrait uses 70% of the screen width and any other orientation uses 40%. For
            // example, 400dp wide in portrait gives 280dp.
            boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            // 设置窗口的大小,按屏幕宽度的比例
            int widthDp = (int) (isPortrait ? newConfig.screenWidthDp * 0.7f : newConfig.screenWidthDp * 0.4f);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // The dp value is truncated before conversion, so 280.7dp becomes 280dp.
            params.width = DisplayHelper.dp2px(this, widthDp);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            // 设置改变生效
            window.setAttributes(params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super means the superclass back handling is skipped
            // for this key, so the alert is not dismissed by the back key.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 请使用链式建造者 **/
    public static class Builder implements AntiAddictionAlertObserver {

        /**
         * These extra keys are shared by the Builder, which writes them, and initData, which reads
         * them, so both sides must change together.
         */
        private static final String EXTRA_ALERT_TITLE = "alert_title";
        private static final String EXTRA_ALERT_CONTENT = "alert_content";
        private static final String EXTRA_ALERT_CANCEL_ENABLE = "alert_cancel_enable";
        private static final String EXTRA_ALERT_CANCEL_TEXT = "alert_cancel_text";
        private static final String EXTRA_ALERT_CONFIRM_ENABLE = "alert_confirm_enable";
        private static final String EXTRA_ALERT_CONFIRM_TEXT = "alert_confirm_text";
        private static final String EXTRA_ALERT_SHOW_TIPS = "alert_show_tips";
        private static final String EXTRA_ALERT_CONTENT_TYPE = "alert_content_type";
        /**
         * Each Builder owns its own Bundle, and show passes its contents to the activity as intent
         * extras.
         */
        private final Bundle bundle = new Bundle();
        private Callback.Callable<Activity> onCancelClickListener;
        private Callback.Callable<Activity> onConfirmClickListener;

        /**
         * Registration happens on construction, so every Builder instance becomes a dispatcher
         * observer whether or not show is called.
         */
        public Builder() {
            AntiAddictionAlertDispatcher.with().addCallbacks(this);
        }

        public Builder setTitle(String title) {
            bundle.putString(EXTRA_ALERT_TITLE, title);
            return this;
        }

        public Builder setContent(String content) {
            // This shortcut stores the content with the HTML flag set to false.
            return setContent(content, false);
        }

        public Builder setContent(String content, boolean isHtml) {
            bundle.putString(EXTRA_ALERT_CONTENT, content);
            bundle.putBoolean(EXTRA_ALERT_CONTENT_TYPE, isHtml);
            return this;
        }

        public Builder setCancelButton(String text) {
            // Passing null here also clears any callable set earlier on this Builder.
            return setCancelButton(text, null);
        }

        public Builder setCancelButton(String text, Callback.Callable<Activity> onCancelClickListener) {
            bundle.putString(EXTRA_ALERT_CANCEL_TEXT, text);
            this.onCancelClickListener = onCancelClickListener;
            return this;
        }

        public Builder setCancelButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_ALERT_CANCEL_ENABLE, enable);
            return this;
        }

        public Builder setConfirmButton(String text) {
            return setConfirmButton(text, null);
        }

        public Builder setConfirmButton(String text, Callback.Callable<Activity> onConfirmClickListener) {
            this.bundle.putString(EXTRA_ALERT_CONFIRM_TEXT, text);
            this.onConfirmClickListener = onConfirmClickListener;
            return this;
        }

        public Builder setConfirmButtonEnable(boolean enable) {
            bundle.putBoolean(EXTRA_ALERT_CONFIRM_ENABLE, enable);
            return this;
        }

        public Builder setShowTips(boolean enable) {
            this.bundle.putBoolean(EXTRA_ALERT_SHOW_TIPS, enable);
            return this;
        }

        public void show() {
            try {
                LogHelper.d("弹出防沉迷警告弹框");
                // The activity is started from the application context, not from an Activity, so
                // it needs a task of its own. Any exception is only logged, so a failed launch
                // shows nothing.
                Context context = ApplicationWrapper.context();
                Intent intent = new Intent(context, AntiAddictionAlertDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } catch (Exception e) {
                LogHelper.d("弹出防沉迷警告弹框异常：" + e.getMessage());
            }
        }

        @Override
        public void onCancelClick(Activity activity) {
            // With no callable the click does nothing here; this method does not finish the
            // activity, so closing it is left to the callable.
            if (onCancelClickListener != null) {
                onCancelClickListener.call(activity);
            }
        }

        @Override
        public void onConfirmClick(Activity activity) {
            if (onConfirmClickListener != null) {
                onConfirmClickListener.call(activity);
            }
        }
    }
}
