/*
 * Panel that either adds a sub-account or renames one, chosen by whether its arguments carry a
 * SecondaryAccount. Adding posts the token, the device MAC and a nickname, generating the nickname
 * when the field is empty. Renaming requires a non-empty nickname and posts the token, id and
 * nickname. On code 1 each path toasts and runs its own callback, and a rename also updates the
 * locally saved current sub-account when it is the one renamed. Neither path closes the panel
 * itself.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加或修改小号昵称。没有参数时为添加（userPlayRegister，空昵称自动生成），带小号参数时为修改（userPlayModify）。
 */
public class SecondaryAccountModifyFragment extends BasePanelFragment {
    /**
     * Same key as toBundle; add mode is chosen when it is absent.
     */
    private static final String EXTRA_SECONDARY_ACCOUNT = "secondary_account";

    private Runnable onModifyAccountCallback;
    private Runnable onAddAccountCallback;
    /**
     * Null means add mode. Set once in initView, then read by submit and saveCurrentNickname.
     */
    private SecondaryAccount account;
    private EditText etNickname;

    public static Bundle toBundle(SecondaryAccount account) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_SECONDARY_ACCOUNT, account);
        return bundle;
    }

    public void setOnModifyAccountCallback(Runnable callback) {
        this.onModifyAccountCallback = callback;
    }

    public void setOnAddAccountCallback(Runnable callback) {
        this.onAddAccountCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_secondary_account_modify";
    }

    @Override
    protected void initView(View view) {
        // In add mode there may be no arguments at all, so they are checked before reading.
        account = getArguments() != null ? getArguments().getParcelable(EXTRA_SECONDARY_ACCOUNT) : null;
        initToolBar(view, "secondary_account_modify_toolbar").setTitle(account == null ? "添加小号" : "修改小号");
        etNickname = findViewById(view, "secondary_account_modify_nickname");
        ViewHelper.setSingleClick(findViewById(view, "secondary_account_modify_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void initData() {
        if (account != null) {
            etNickname.setText(account.getNickname());
        }
    }

    private void submit() {
        String nickname = etNickname.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        if (account == null) {
            // 与登录时自动创建小号相同：空昵称用 "xh" + 8 位随机字符
            params.put("mac", DeviceHelper.getMacAddress());
            // Example: an empty field sends "xh" followed by 8 random characters from TextHelper;
            // a typed name is sent trimmed.
            params.put("nickname", TextHelper.isEmpty(nickname) ? "xh" + TextHelper.getRandomCode(8) : nickname);
            ClientRequest.with().post(HostConstants.userPlayRegister, params, new AccountResultCallback(getActivity()) {
                @Override
                protected void onResult(ResultBody<String> result) {
                    ToastHelper.show("添加成功");
                    if (onAddAccountCallback != null) {
                        onAddAccountCallback.run();
                    }
                }
            });
        } else if (TextHelper.isEmpty(nickname)) {
            ToastHelper.show("昵称不能为空！");
        } else {
            // The id comes from the argument account, never from user input.
            params.put("id", String.valueOf(account.getId()));
            params.put("nickname", nickname);
            ClientRequest.with().post(HostConstants.userPlayModify, params, new AccountResultCallback(getActivity()) {
                @Override
                protected void onResult(ResultBody<String> result) {
                    // Runs before the callback, so the local copy is already current when the
                    // caller reacts.
                    saveCurrentNickname(nickname);
                    ToastHelper.show("修改成功");
                    if (onModifyAccountCallback != null) {
                        onModifyAccountCallback.run();
                    }
                }
            });
        }
    }

    /**
     * 改的是当前登录的小号时，同步本地保存的小号昵称（个人中心关闭小号管理时从本地读取）。
     */
    private void saveCurrentNickname(String nickname) {
        SecondaryAccountLoginResult current = AccountManager.with().getSecondaryAccount();
        // Matched by uid; if the renamed account is not the one logged in, nothing local changes.
        if (current != null && current.getUid().equals(account.getUid())) {
            try {
                // Round-trips through JSON: the saved result is serialized, its nickname replaced
                // and the result parsed back, so every other stored field is kept.
                AccountManager.with().saveSecondaryAccount(
                        SecondaryAccountLoginResult.parse(current.toJson().put("nickname", nickname)));
            } catch (JSONException e) {
                // A JSON failure is only logged; the server-side rename has already succeeded, and
                // the toast and callback still follow.
                LogHelper.e(e.getMessage());
            }
        }
    }
}
