/*
 * Panel for changing the login password. Submit checks the fields in order, shows the first
 * failing rule as a toast and stops. Only when every rule passes does it post the token with the
 * old and new passwords. On code 1 it toasts and closes the panel; other codes and network errors
 * go through AccountResultCallback and leave the panel open.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改登录密码：原密码、新密码（至少 6 位）、确认新密码。成功后返回个人中心。
 */
public class ModifyPasswordFragment extends BasePanelFragment {

    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_modify_password";
    }

    @Override
    protected void initView(View view) {
        initToolBar(view, "modify_password_toolbar");
        etOld = findViewById(view, "modify_password_old");
        etNew = findViewById(view, "modify_password_new");
        etConfirm = findViewById(view, "modify_password_confirm");
        ViewHelper.setSingleClick(findViewById(view, "modify_password_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPassword();
            }
        });
    }

    private void modifyPassword() {
        // Passwords are not trimmed, so leading or trailing spaces are sent as typed and count
        // toward the length.
        String oldPassword = etOld.getText().toString();
        String newPassword = etNew.getText().toString();
        // The old password is only checked for emptiness; checking that it is correct is left to
        // the server.
        if (TextHelper.isEmpty(oldPassword)) {
            ToastHelper.show("原密码不能为空！");
        } else if (TextHelper.isEmpty(newPassword)) {
            ToastHelper.show("新密码不能为空！");
        } else if (newPassword.length() < 6) {
            ToastHelper.show("新密码不能少于6位");
        } else if (!newPassword.equals(etConfirm.getText().toString())) {
            ToastHelper.show("两次输入的新密码不一致");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", AccountManager.with().getToken());
            params.put("old_password", oldPassword);
            params.put("new_password", newPassword);
            ClientRequest.with().post(HostConstants.modifyPassword, params, new AccountResultCallback(getActivity()) {
                @Override
                protected void onResult(ResultBody<String> result) {
                    ToastHelper.show("密码修改成功");
                    back();
                }
            });
        }
    }
}
