/*
 * Collects a name and ID card number and checks them locally, then makes two chained posts. The
 * first submits the identity; when it is accepted, the returned status and pi are written to the
 * stored account. The second, which sends only the token, decides whether the player meets the
 * current conditions. The outcome goes to OnRealNameAuthResultCallback, and once the server
 * replies each branch ends by dismissing the dialog. The window is sized to a fraction of the
 * screen width, and this is reapplied on resume and on configuration change.
 */
package com.ixtalor.sdk.ui.realname;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

public class RealNameAddictionEditorDialog extends BaseDialogFragment {

    private TextView  etName;
    private TextView etCard;
    /**
     * May be null; every use is null-checked. The provider sets it right after showing the dialog.
     */
    private OnRealNameAuthResultCallback onRealNameAuthResultCallback;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_real_name_auth_edit";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        etName = findViewById(view, "xt_tv_name");
        etCard = findViewById(view, "xt_tv_card");
        findViewById(view, "xt_tv_confirm_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuthentication();
            }
        });
        findViewById(view, "xt_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               LogHelper.d("实名认证警告弹框——>返回");
                dismissAllowingStateLoss();
            }
        });
    }



    @Override
    protected void initData() {
        // Touches outside do not cancel the form, so it only closes through the back view or a
        // server outcome.
        setDialogWindowSize(getResources().getConfiguration());
        if(getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setDialogWindowSize does nothing while the dialog or its window is null. Running it
        // again here applies the size once the window exists.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    private void setDialogWindowSize(Configuration configuration) {
        if(getDialog() != null) {
            Window window = getDialog().getWindow();
            if(window != null) {
                // Width in dp is 70% of the screen width in portrait and 40% otherwise, truncated
                // by the cast. For example, 411dp in portrait gives 287dp, and 800dp in landscape
                // gives 320dp.
                int size = (int) (configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? configuration.screenWidthDp * 0.7f : configuration.screenWidthDp * 0.4f);
                window.setLayout(DisplayHelper.dp2px(getActivity(), size), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    private void submitAuthentication() {
        // Without a token, the user only sees a toast and no request is sent.
        String token = AccountManager.with().getToken();
        if(TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else {

            // Every space character is removed, so "12 34" becomes "1234". Null text becomes an
            // empty string.
            final String name = etName.getText() != null ? etName.getText().toString().replaceAll(" +","") : "";
             final String card = etCard.getText() != null ? etCard.getText().toString().replaceAll(" +","") : "";

            // The checks run in order: empty name, empty card, then card format. The first one
            // that fails shows its toast and stops the submission.
            if(TextHelper.isEmpty(name)) {
                ToastHelper.show("姓名不能为空！");
            } else if(TextHelper.isEmpty(card)) {
                ToastHelper.show("身份证号不能为空！");
            } else if(!TextHelper.isIdCard(card)) {
                ToastHelper.show("请输入正确的证件号码");
            } else {
                HashMap<String,String> params = new HashMap<>();
                params.put("token",token);
                params.put("idcard",card);
                params.put("realname",name);
                // prepare turns the raw JSON body into a ResultBody. If a data object is present,
                // its real_status and pi are paired as the result's data. Otherwise the result
                // carries only code and msg.
                ClientRequest.with().post(HostConstants.getUserPi, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer,String>>>() {
                    @Override
                    public ResultBody<Pair<Integer, String>> prepare(String result) throws Throwable {
                        LogHelper.d("实名认证结果：" + (TextHelper.isNotEmpty(result) ? result : ""));
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        String msg  = object.optString("msg");
                        if(object.has("data") && object.optJSONObject("data") != null) {
                           JSONObject data = object.optJSONObject("data");
                           int realStatus = data.optInt("real_status");
                           String pi = data.optString("pi");
                           return  ResultBody.create(Pair.create(realStatus,pi), code, msg);
                        }

                        return ResultBody.create(code, msg);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                        // Code 1 means the submission was accepted. Name, card and pi are saved to
                        // the account before the second check, so they stay saved even if that
                        // check fails.
                        if(result.getCode() == 1) {
                            int realState = result.getData().first;
                            String pi = result.getData().second;
                            AccountManager.with().modifyAccount(new KeyValue("real_name",name),new KeyValue("id_card",card),new KeyValue("pi",pi));
                            checkRealNamePlayerMeetsCriteria(realState,pi,name,card);
                        } else {
                            // Any other code, like an error or a cancellation, reports failure and
                            // dismisses the dialog.
                            setAuthenticationFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        setAuthenticationFailure();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        setAuthenticationFailure();
                    }
                });
            }
        }

    }

    /**
     * 检查玩家是否满足当前条件
     */
    private void checkRealNamePlayerMeetsCriteria(final int realState, final String pi, final String realName, final String idCard) {
        HashMap<String,String> params = new HashMap<>();
        params.put("token",AccountManager.with().getToken());
        ClientRequest.with().post(HostConstants.getUserIndulgeNew, params, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public ResultBody<Integer> prepare(String result) throws Throwable {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("code");
                String msg  = object.optString("msg");
                if(object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject data = object.optJSONObject("data");
                    int dataCode =  data.optInt("code");
                    return  ResultBody.create(dataCode, code, msg);
                }

                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                // Success needs both the outer code to be 1 and the inner code to be 0. Any other
                // combination routes to the anti-addiction alert instead, and both paths dismiss
                // the dialog afterwards.
                if(result.getCode() == 1 && result.getData() == 0) {
                    if(onRealNameAuthResultCallback != null) {
                        onRealNameAuthResultCallback.onAuthSuccess(realState, pi, realName, idCard);
                    }
                } else {
                    if(onRealNameAuthResultCallback != null) {
                        onRealNameAuthResultCallback.showAntiAddictionAlertDialog();
                    }
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setAuthenticationFailure();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                setAuthenticationFailure();
            }
        });
    }

    /**
     * Reports failure to the callback, if any, before dismissing, so the listener can open a
     * follow-up dialog.
     */
    private void setAuthenticationFailure() {
        if(onRealNameAuthResultCallback != null) {
            onRealNameAuthResultCallback.onAuthFailure();
        }
        dismissAllowingStateLoss();
    }

    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback onRealNameAuthResultCallback) {
        this.onRealNameAuthResultCallback = onRealNameAuthResultCallback;
    }

    /**
     * onAuthSuccess follows two passing requests, and showAntiAddictionAlertDialog follows a
     * passed submission whose status check fails. onAuthFailure covers a rejected submission or a
     * failed or cancelled request.
     */
    public interface OnRealNameAuthResultCallback {

        void onAuthSuccess(int realState, String pi, String realName, String idCard);

        void showAntiAddictionAlertDialog();

        void onAuthFailure();


    }

}
