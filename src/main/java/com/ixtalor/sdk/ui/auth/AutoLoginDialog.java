/*
 * Dialog shown while a saved account logs in automatically, which the user cannot dismiss with
 * back. It shows the saved username, runs the auto-login callback at most once, and offers a
 * switch button. That button closes this dialog and then runs the switch callback.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.db.AccountManager;

/**
 * 自动登录：显示已保存的账号，3 秒内可切换账号
 */
public class AutoLoginDialog extends BaseDialogFragment {

    private Runnable onStartAutoLoginCallback;
    private Runnable onSwitcherAccountCallback;
    /**
     * Set once the start callback has run and never reset, so later initData calls do nothing. If
     * no callback was set on the first call, the flag stays false and a later call can still start
     * one.
     */
    private boolean started;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_auto_login";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        Account account = AccountManager.with().getAccount();
        TextView accountView = findViewById(view, "auto_login_account");
        // With no saved account, the text begins with an empty name.
        accountView.setText((account == null ? "" : account.getUsername()) + " 正在登录...");
        findViewById(view, "auto_login_switch").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UserApiProvider 只会打开登录框而不关本框，所以这里自己关闭
                dismissAllowingStateLoss();
                if (onSwitcherAccountCallback != null) {
                    onSwitcherAccountCallback.run();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // 每次运行都会多排一个延迟登录消息，所以只运行一次
        if (!started && onStartAutoLoginCallback != null) {
            started = true;
            onStartAutoLoginCallback.run();
        }
    }

    public void setOnStartAutoLoginCallback(Runnable r) {
        this.onStartAutoLoginCallback = r;
    }

    public void setOnSwitcherAccountCallback(Runnable r) {
        this.onSwitcherAccountCallback = r;
    }
}
