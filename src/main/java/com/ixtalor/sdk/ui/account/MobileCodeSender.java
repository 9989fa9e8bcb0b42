/*
 * Requests an SMS code by posting the current token and the given mobile. The button is disabled
 * before the post and re-enabled when a success response or an error arrives, and
 * AccountResultCallback then handles the toast and the 1001 dialog. The button is the only state
 * kept, so each send builds a fresh request.
 */
package com.ixtalor.sdk.ui.account;

import android.app.Activity;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送短信验证码，请求期间按钮不可点击，收到回复后恢复。mobile 为空时服务端发往账号已绑定的手机号。
 */
class MobileCodeSender {
    private final TextView button;

    MobileCodeSender(TextView button) {
        this.button = button;
    }

    void send(Activity activity, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("mobile", mobile);
        // Disabled before posting to block repeat taps while the request is in flight.
        button.setEnabled(false);
        ClientRequest.with().post(HostConstants.sendMobileCode, params, new AccountResultCallback(activity) {
            @Override
            protected void onResult(ResultBody<String> result) {
                ToastHelper.show("验证码已发送");
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                button.setEnabled(true);
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                button.setEnabled(true);
                super.onError(ex, isOnCallback);
            }
        });
    }
}
