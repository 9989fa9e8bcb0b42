/*
 * Real-name verification panel. initData reads the local account; if it is already verified, the
 * fields are filled with masked values and disabled, and the submit button is hidden. Otherwise
 * the user enters a name and ID number, which are stripped of spaces, checked in order and posted
 * with the token. On code 1 the name, the card and the returned pi value are written to the local
 * account before the panel closes.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 实名认证面板（姓名 + 身份证号）。已认证的账号只显示脱敏后的信息。
 */
public class RealNameAuthFragment extends BasePanelFragment {

    private EditText etName;
    private EditText etCard;
    private View submit;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_real_name_auth";
    }

    @Override
    protected void initView(View view) {
        initToolBar(view, "real_name_auth_toolbar");
        etName = findViewById(view, "real_name_auth_name");
        etCard = findViewById(view, "real_name_auth_id_card");
        submit = findViewById(view, "real_name_auth_submit");
        ViewHelper.setSingleClick(submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuthentication();
            }
        });
    }

    @Override
    protected void initData() {
        Account account = AccountManager.with().getAccount();
        if (account != null && account.isRealNameAuth()) {
            // 已认证：只读显示，姓名保留首字，证件号保留首尾各 4 位
            String name = account.getRealName();
            String card = account.getIdCard();
            // Only the first character is kept, so a two-character name "AB" shows as "A**"
            // whatever its real length.
            etName.setText(name.charAt(0) + "**");
            // Keeps the first and last four characters around a fixed run of ten asterisks. An
            // 18-character number shows as 4 + 10 + 4 = 18 characters, and one of 8 or fewer
            // characters is shown unchanged.
            etCard.setText(card.length() > 8 ? card.substring(0, 4) + "**********" + card.substring(card.length() - 4) : card);
            etName.setEnabled(false);
            etCard.setEnabled(false);
            submit.setVisibility(View.GONE);
        }
    }

    private void submitAuthentication() {
        String token = AccountManager.with().getToken();
        final String name = etName.getText().toString().replaceAll(" +", "");
        final String card = etCard.getText().toString().replaceAll(" +", "");
        // Checked first, so a logged-out user gets a login prompt instead of field errors.
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else if (TextHelper.isEmpty(name)) {
            ToastHelper.show("姓名不能为空！");
        } else if (TextHelper.isEmpty(card)) {
            ToastHelper.show("身份证号不能为空！");
        } else if (!TextHelper.isIdCard(card)) {
            ToastHelper.show("请输入正确的证件号码");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("idcard", card);
            params.put("realname", name);
            ClientRequest.with().post(HostConstants.getUserPi, params, new AccountResultCallback(getActivity()) {
                @Override
                protected void onResult(ResultBody<String> result) {
                    // 先写入本地账号再返回，宿主（个人中心、钱包）关闭面板时从本地账号读取认证状态
                    JSONObject data = parseData(result.getData());
                    AccountManager.with().modifyAccount(new KeyValue("real_name", name), new KeyValue("id_card", card),
                            new KeyValue("pi", data != null ? data.optString("pi") : ""));
                    ToastHelper.show("实名认证成功");
                    back();
                }
            });
        }
    }

    /**
     * Returns null instead of throwing for any input the JSONObject constructor rejects, so
     * callers only need a null check.
     */
    private static JSONObject parseData(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            return null;
        }
    }
}
