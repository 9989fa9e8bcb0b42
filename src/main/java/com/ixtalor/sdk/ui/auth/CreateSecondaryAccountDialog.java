/*
 * Dialog for creating a secondary account, which the user cannot dismiss with back. Confirm passes
 * the trimmed nickname, which may be empty, to the caller's callable and leaves the dialog open.
 * The switch button runs the switch-account runnable.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.TextHelper;

/**
 * 创建小号：输入昵称(可留空)，确认后保持打开，列表刷新时由 UserApiProvider 关闭
 */
public class CreateSecondaryAccountDialog extends BaseDialogFragment {

    private Callback.Callable<String> onCallback;
    private Runnable onSwitchAccountCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_create_secondary_account";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        final EditText nickEdit = findViewById(view, "create_secondary_nickname");
        findViewById(view, "create_secondary_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCallback != null) {
                    // The dialog stays open, so each further click calls the callable again until
                    // something outside closes it.
                    onCallback.call(TextHelper.getEditText(nickEdit).trim());
                }
            }
        });
        findViewById(view, "create_secondary_switch").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This also leaves the dialog open; closing it is up to the runnable.
                if (onSwitchAccountCallback != null) {
                    onSwitchAccountCallback.run();
                }
            }
        });
    }

    public void setOnCallback(Callback.Callable<String> callback) {
        this.onCallback = callback;
    }

    public void setOnSwitchAccountCallback(Runnable r) {
        this.onSwitchAccountCallback = r;
    }
}
