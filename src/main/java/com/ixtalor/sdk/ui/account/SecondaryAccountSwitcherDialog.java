/*
 * Confirmation dialog for switching to a sub-account. It reads the account from its arguments and
 * shows its nickname. On confirm it dismisses and passes that account to the callback, sending no
 * request itself; cancel only dismisses.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

/**
 * 切换小号确认。只确认不请求：确认后把参数中的小号交给回调，由列表页完成登录。
 */
public class SecondaryAccountSwitcherDialog extends AccountDialog {
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    private Callback.Callable<SecondaryAccount> onSwitcherAccountCallback;

    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    public void setOnSwitcherAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onSwitcherAccountCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_switcher";
    }

    @Override
    protected void initView(View view) {
        // Final so the click listener can capture it; the callback receives exactly the account
        // the dialog was created with.
        final SecondaryAccount account = getArguments().getParcelable(EXTRA_SECONDARY_ACCOUNT);
        TextView message = findViewById(view, "secondary_account_switcher_message");
        message.setText(String.format("确定切换到小号「%s」吗？", account.getNickname()));
        dismissOnClick(findViewById(view, "secondary_account_switcher_cancel"));
        ViewHelper.setSingleClick(findViewById(view, "secondary_account_switcher_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the dialog is already closing when the caller
                // starts the switch.
                dismissAllowingStateLoss();
                if (onSwitcherAccountCallback != null) {
                    onSwitcherAccountCallback.call(account);
                }
            }
        });
    }
}
