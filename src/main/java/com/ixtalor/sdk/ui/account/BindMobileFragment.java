/*
 * Panel for binding a phone number to the logged-in account. The send button validates the number
 * and hands it to a MobileCodeSender, which disables the button while its request runs. Submit
 * validates the number again, checks the code and posts the token, mobile and code. On code 1 it
 * writes the mobile into the local account before closing the panel.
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
 * 绑定手机号：先获取短信验证码，再提交手机号与验证码。
 */
public class BindMobileFragment extends BasePanelFragment {

    private EditText etMobile;
    private EditText etCode;
    /**
     * Built in initView around the send button, so it exists only once the view does.
     */
    private MobileCodeSender codeSender;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_bind_mobile";
    }

    @Override
    protected void initView(View view) {
        initToolBar(view, "bind_mobile_toolbar");
        etMobile = findViewById(view, "bind_mobile_phone");
        etCode = findViewById(view, "bind_mobile_code");
        TextView sendCode = findViewById(view, "bind_mobile_send_code");
        codeSender = new MobileCodeSender(sendCode);
        ViewHelper.setSingleClick(sendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getMobile has already shown the reason when it returns null, so nothing more is
                // reported here.
                String mobile = getMobile();
                if (mobile != null) {
                    codeSender.send(getActivity(), mobile);
                }
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "bind_mobile_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindMobile();
            }
        });
    }

    /** 校验后的手机号，不合格时提示并返回 null */
    private String getMobile() {
        // Runs of spaces are removed, so formatted input such as "138 1234 5678" becomes
        // 13812345678 before matching.
        String mobile = etMobile.getText().toString().replaceAll(" +", "");
        if (TextHelper.isEmpty(mobile)) {
            ToastHelper.show("手机号不能为空！");
            return null;
        } else if (!mobile.matches("1\\d{10}")) {
            ToastHelper.show("请输入正确的手机号");
            return null;
        }
        return mobile;
    }

    private void bindMobile() {
        // Validated again on submit because the field may have changed since the code was sent.
        final String mobile = getMobile();
        if (mobile == null) {
            return;
        }
        String code = etCode.getText().toString().trim();
        if (TextHelper.isEmpty(code)) {
            ToastHelper.show("验证码不能为空！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("mobile", mobile);
        params.put("code", code);
        ClientRequest.with().post(HostConstants.bindMobile, params, new AccountResultCallback(getActivity()) {
            @Override
            protected void onResult(ResultBody<String> result) {
                // 个人中心关闭面板时从本地账号读取绑定状态，所以先写入本地
                AccountManager.with().modifyAccount(new KeyValue("mobile", mobile));
                ToastHelper.show("绑定成功");
                // back() runs only on code 1. On any other code the panel stays open so the user
                // can retry.
                back();
            }
        });
    }
}
