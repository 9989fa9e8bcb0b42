/*
 * Dialog that deletes a sub-account after the main account's login password is entered. The
 * account arrives in the Bundle built by toBundle and is read in initView, which also shows its
 * nickname. Confirm posts the token, the sub-account id and the password. On code 1 it runs the
 * completion callback and dismisses; a wrong password or any other server code only shows the
 * server's message and keeps the dialog open.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除小号的第二步：输入主账号登录密码验证后删除。成功后回调并关闭，取消什么也不做。
 */
public class SecondaryAccountDeleteDialog extends AccountDialog {
    /**
     * Key shared by toBundle and initView; both must use it for the account to round-trip.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    /**
     * Optional; when it is not set, success only toasts and dismisses.
     */
    private Runnable onCompletedCallback;
    private SecondaryAccount account;
    private EditText etPassword;

    /**
     * The returned bundle must be set as the fragment's arguments before it is shown, since
     * initView reads the account from them.
     */
    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    public void setOnCompletedCallback(Runnable callback) {
        this.onCompletedCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_delete";
    }

    @Override
    protected void initView(View view) {
        account = getArguments().getParcelable(EXTRA_SECONDARY_ACCOUNT);
        TextView message = findViewById(view, "secondary_account_delete_message");
        message.setText(String.format("删除小号「%s」，请输入登录密码验证身份", account.getNickname()));
        etPassword = findViewById(view, "secondary_account_delete_password");
        dismissOnClick(findViewById(view, "secondary_account_delete_cancel"));
        ViewHelper.setSingleClick(findViewById(view, "secondary_account_delete_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });
    }

    private void deleteAccount() {
        // Not trimmed; the password is sent exactly as typed.
        String password = etPassword.getText().toString();
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入登录密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        // The id is sent in its decimal string form.
        params.put("id", String.valueOf(account.getId()));
        params.put("password", password);
        ClientRequest.with().post(HostConstants.userPlayDelete, params, new AccountResultCallback(getActivity()) {
            @Override
            protected void onResult(ResultBody<String> result) {
                ToastHelper.show("删除成功");
                if (onCompletedCallback != null) {
                    onCompletedCallback.run();
                }
                dismissAllowingStateLoss();
            }
        });
    }
}
