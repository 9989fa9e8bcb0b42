/*
 * Panel that sets the six-digit payment password. The send button asks a MobileCodeSender to send
 * a code with an empty mobile. Submit checks the code, the password format and the confirmation in
 * that order, then posts the token, code and pay_password. On code 1 it marks security_code as 1
 * in the local account and runs the change callback; it does not call back() itself.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.core.util.KeyValue;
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
 * 设置二级（支付）密码：向已绑定手机号发送验证码，输入 6 位纯数字密码两次后提交。
 * 成功后写入本地账号并调用变更回调（而不是返回回调）。
 */
public class SettingSecurityCodeFragment extends BasePanelFragment {

    /**
     * Optional; when unset, a successful save only updates the local account and shows a toast.
     */
    private Runnable onSecurityCodeChangedCallback;
    private EditText etCode;
    private EditText etPassword;
    private EditText etConfirm;
    /**
     * Built in initView around the send button.
     */
    private MobileCodeSender codeSender;

    public void setOnSecurityCodeChangedCallback(Runnable callback) {
        this.onSecurityCodeChangedCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_setting_security_code";
    }

    @Override
    protected void initView(View view) {
        initToolBar(view, "setting_security_code_toolbar");
        etCode = findViewById(view, "setting_security_code_code");
        etPassword = findViewById(view, "setting_security_code_password");
        etConfirm = findViewById(view, "setting_security_code_confirm");
        TextView sendCode = findViewById(view, "setting_security_code_send");
        codeSender = new MobileCodeSender(sendCode);
        ViewHelper.setSingleClick(sendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 空手机号：发往账号已绑定的手机号（进入本面板前已确认绑定）
                codeSender.send(getActivity(), "");
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "setting_security_code_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSecurityCode();
            }
        });
    }

    private void setSecurityCode() {
        // The code is trimmed but the password is not, so a space in the password fails the digit
        // check.
        String code = etCode.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("验证码不能为空！");
        } else if (!password.matches("\\d{6}")) {
            ToastHelper.show("请输入6位纯数字的支付密码");
        } else if (!password.equals(etConfirm.getText().toString())) {
            ToastHelper.show("两次输入的支付密码不一致");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", AccountManager.with().getToken());
            params.put("code", code);
            params.put("pay_password", password);
            ClientRequest.with().post(HostConstants.setSecurityCode, params, new AccountResultCallback(getActivity()) {
                @Override
                protected void onResult(ResultBody<String> result) {
                    // Stores the flag 1 rather than the password, so local state only records that
                    // a payment password is set.
                    AccountManager.with().modifyAccount(new KeyValue("security_code", 1));
                    ToastHelper.show("支付密码设置成功");
                    if (onSecurityCodeChangedCallback != null) {
                        onSecurityCodeChangedCallback.run();
                    }
                }
            });
        }
    }
}
