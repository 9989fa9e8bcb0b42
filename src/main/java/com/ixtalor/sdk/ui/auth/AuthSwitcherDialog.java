/*
 * Login dialog for the main account. Both the login and register buttons post the trimmed username
 * and the raw password to a host URL, then parse the reply into a ResultBody of Account. On
 * success it saves the account and the auto-login choice before passing the token on. Every
 * failure path (empty input, a bad result code, a request error or a cancellation) shows a toast,
 * calls the failure consumer and leaves the dialog open.
 */
package com.ixtalor.sdk.ui.auth;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 主账号登录框：账号密码登录，或注册新账号。
 * 成功时先保存账号再交出 token；失败时提示并留在本框，由 UserApiProvider 关闭。
 */
public class AuthSwitcherDialog extends BaseDialogFragment {

    /**
     * Receives the new token, and only after the account has been saved.
     */
    private OnConsumer<String> onStartGetSecondaryAccountListCallback;
    private OnConsumer<String> onAuthFailureCallback;
    private EditText usernameEdit, passwordEdit;
    private CheckBox autoLoginBox;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_auth_switcher";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        usernameEdit = findViewById(view, "auth_username");
        passwordEdit = findViewById(view, "auth_password");
        autoLoginBox = findViewById(view, "auth_auto_login");
        // Auto-login is checked by default. Whatever state it has on success is stored under the
        // account id.
        autoLoginBox.setChecked(true);
        findViewById(view, "auth_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(HostConstants.userLogin);
            }
        });
        findViewById(view, "auth_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(HostConstants.userRegister);
            }
        });
    }

    private void submit(String url) {
        // Only the username is trimmed. The password is sent exactly as typed, so spaces in it
        // count.
        String username = TextHelper.getEditText(usernameEdit).trim();
        String password = TextHelper.getEditText(passwordEdit);
        // A username made only of spaces becomes empty after the trim and is rejected here, before
        // any request is sent.
        if (TextHelper.isEmpty(username) || TextHelper.isEmpty(password)) {
            onFailure("请输入账号和密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String raw) throws Throwable {
                return Account.format(raw);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                Account account = result.getData();
                // Success needs code 1 plus an account with a non-empty token. For example, code 1
                // with a null token still fails, showing the server message or the default text
                // when that message is empty.
                if (result.getCode() != 1 || account == null || TextHelper.isEmpty(account.getToken())) {
                    onFailure(TextHelper.isEmpty(result.getMsg()) ? "登录失败" : result.getMsg());
                    return;
                }
                // UserApiProvider 之后从 AccountManager 读 token，所以先保存；自动登录开关按账号 id 保存
                AccountManager.with().saveAccount(account);
                // The key is the account id as a string, and the value is whether auto-login was
                // checked at that moment.
                PreferencesHelper.getDefault().put(String.valueOf(account.getId()), autoLoginBox.isChecked());
                if (onStartGetSecondaryAccountListCallback != null) {
                    onStartGetSecondaryAccountListCallback.accept(account.getToken());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only an HttpException message reaches the user; any other error shows the
                // generic text.
                onFailure(ex instanceof HttpException ? ex.getMessage() : "登录失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                onFailure("登录失败");
            }
        });
    }

    /**
     * Shared failure path: the toast comes first, then the optional consumer receives the same
     * message.
     */
    private void onFailure(String msg) {
        ToastHelper.show(msg);
        if (onAuthFailureCallback != null) {
            onAuthFailureCallback.accept(msg);
        }
    }

    public void setOnStartGetSecondaryAccountListCallback(OnConsumer<String> callback) {
        this.onStartGetSecondaryAccountListCallback = callback;
    }

    public void setOnAuthFailureCallback(OnConsumer<String> callback) {
        this.onAuthFailureCallback = callback;
    }
}
