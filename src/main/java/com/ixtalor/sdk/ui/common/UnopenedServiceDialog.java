package com.ixtalor.sdk.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.open.api.OnExitGameCallbacks;

/**
 * 暂未开服弹框：显示服务器消息和开服时间，退出按钮通知游戏退出
 */
public class UnopenedServiceDialog extends BaseDialogFragment {

    private static final String EXTRA_TIME = "unopened_service_time";
    private static final String EXTRA_MSG = "unopened_service_msg";

    private OnExitGameCallbacks onExitGameCallbacks;

    /**
     * @param time 开服时间，已格式化为 yyyy.MM.dd HH:mm:ss
     * @param msg  服务器消息
     */
    public static Bundle toBundle(String time, String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TIME, time);
        bundle.putString(EXTRA_MSG, msg);
        return bundle;
    }

    public UnopenedServiceDialog() {
    }

    public void setOnExitGameCallbacks(OnExitGameCallbacks callbacks) {
        this.onExitGameCallbacks = callbacks;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_unopened_service";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        TextView msgView = findViewById(view, "unopened_service_msg");
        TextView timeView = findViewById(view, "unopened_service_time");
        msgView.setText(bundle.getString(EXTRA_MSG, ""));
        timeView.setText(String.format("开服时间：%s", bundle.getString(EXTRA_TIME, "")));
        // The login dialogs stay open underneath, so the player can pick another account.
        dismissOnClick(findViewById(view, "unopened_service_close"));
        findViewById(view, "unopened_service_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (onExitGameCallbacks != null) {
                    onExitGameCallbacks.onCallback();
                }
            }
        });
    }
}
