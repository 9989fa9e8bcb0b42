/*
 * Bottom-sheet dialog that collects a six-digit payment password and an optional "no secret"
 * toggle, then verifies them with the server. On submit it hides the keyboard and checks that a
 * login token exists and that the password has exactly six characters. It then posts the token,
 * password and is_free flag. When the reply has code 1 and a callback is set, the pay_token from
 * the reply goes to the callback and the dialog dismisses. Any other reply, network error or
 * cancellation only shows a toast and leaves the dialog open for another try.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.CustomPasswordInputView;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecurityPayCodeDialog extends BaseDialogFragment {

    private CustomPasswordInputView customPwdInput;
    private TextView tvNoSecret;
    /**
     * Receives the pay_token string from a successful check. If it is unset, even a code-1 reply
     * falls through to the toast branch and the dialog stays open.
     */
    private Callback.Callable<String> onCallback;

    public void setOnCallback(Callback.Callable<String> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_security_pay_code";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        customPwdInput = findViewById(view, "xt_custom_pwd_input");
        tvNoSecret = findViewById(view, "xt_tv_no_secret");
        tvNoSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads its own current selection and flips it inside setCheckBox.
                setCheckBox(tvNoSecret.isSelected());
            }
        });

        findViewById(view, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSecurityPayCode();
            }
        });

        // The window size is applied again once the view is attached, because the dialog window
        // may not exist yet when initView runs.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    /**
     * Pins the dialog to the bottom center. The width is the full screen width in portrait and
     * half of it otherwise, for example 1080 px becomes 540 px. The height wraps the content. It
     * is called on attach, onStart, onResume and configuration changes so the size follows
     * rotation.
     */
    private void refreshWindowSize(Configuration newConfig){
        if(getActivity().getWindow() != null){
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            double percent = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ? 1 : 0.5;
            int width = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), percent).intValue();
            setDialogWidthAndHeight(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * isSelect is the state before the click. A selected toggle gets the normal icon and becomes
     * unselected; an unselected one gets the checked icon and becomes selected. setBounds is
     * required because setCompoundDrawables does not size the drawable itself.
     */
    private void setCheckBox(boolean isSelect){
        Drawable drawable = getDrawable(isSelect? "xt_wallet_pay_type_normal" : "xt_wallet_pay_type_check");
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tvNoSecret.setCompoundDrawables(drawable,null,null, null);
        tvNoSecret.setSelected(!isSelect);
    }

    private void checkSecurityPayCode() {
        SoftKeyboardHelper.hideSoftInput(customPwdInput);
        String token = AccountManager.with().getToken();
        // The request needs a login token, so a missing token stops here with a prompt to log in.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录!");
            return;
        }
        String payPassword = customPwdInput.getPasswordString();
        // Only the length is checked here: anything other than exactly six characters is rejected
        // before any request is sent.
        if(TextHelper.isEmpty(payPassword) || payPassword.length() != 6){
            ToastHelper.show("请输入6位纯数字的支付密码");
            return;
        }
        boolean isSelected = tvNoSecret.isSelected();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("pay_password", payPassword);
        // The toggle state is sent as "1" when selected and "0" otherwise.
        params.put("is_free", String.valueOf(isSelected? 1 : 0));
        ClientRequest.with().post(HostConstants.checkPayPassword, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String result) throws Throwable {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String msg = jsonObject.optString("msg");
                // pay_token is read only when "data" is a JSON object; otherwise the code/msg-only
                // form is returned.
                if(jsonObject.has("data") && jsonObject.optJSONObject("data") != null){
                    String payToken = jsonObject.optJSONObject("data").optString("pay_token");
                    return ResultBody.create(payToken, code, msg);
                }
                return ResultBody.create(code, msg);
            }


            @Override
            public void onSuccess(ResultBody<String> result) {
                // Success needs both code 1 and a registered callback. Otherwise the server's msg
                // is shown and the dialog stays open.
                if(result.getCode() == 1 && onCallback != null){
                    onCallback.call(result.getData());
                    dismissAllowingStateLoss();
                }else{
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog stays open after a network error or cancellation, so the user can
                // submit again.
                ToastHelper.show("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
            }
        });

    }
}
