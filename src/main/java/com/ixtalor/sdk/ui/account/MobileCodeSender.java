package com.ixtalor.sdk.ui.account;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送短信验证码，发送成功后按钮倒计时 60 秒。mobile 为空时服务端发往账号已绑定的手机号。
 */
class MobileCodeSender {
    private final TextView button;
    private CountDownTimer timer;

    MobileCodeSender(TextView button) {
        this.button = button;
    }

    void send(Activity activity, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("mobile", mobile);
        button.setEnabled(false);
        ClientRequest.with().post(HostConstants.sendMobileCode, params, new AccountResultCallback(activity) {
            @Override
            protected void onResult(ResultBody<String> result) {
                ToastHelper.show("验证码已发送");
                timer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        button.setText(String.format("%ss", millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        button.setText("获取验证码");
                        button.setEnabled(true);
                    }
                }.start();
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // 失败时立即恢复按钮，成功时由倒计时恢复
                button.setEnabled(result.getCode() == 1);
                super.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                button.setEnabled(true);
                super.onError(ex, isOnCallback);
            }
        });
    }

    void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
