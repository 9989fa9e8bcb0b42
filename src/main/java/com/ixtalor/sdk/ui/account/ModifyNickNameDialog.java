/*
 * Dialog that changes the account nickname. Confirm trims and checks the input, then posts the
 * token and nickname. On code 1 it writes the nickname to the local account, passes it to the
 * callback if one is set, and dismisses. Any other code shows the server's message and keeps the
 * dialog open. Cancel only dismisses, through the base helper.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.callback.Callback;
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
 * 修改昵称。服务端成功后写入本地账号，再把新昵称交给回调并关闭；取消不回调。
 */
public class ModifyNickNameDialog extends AccountDialog {

    private Callback.Callable<String> onCompletedCallback;
    private EditText etNickname;

    /** 回调在 showDialog 之后设置，所以只在确认成功时读取 */
    public void setOnCompletedCallback(Callback.Callable<String> callback) {
        this.onCompletedCallback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_modify_nickname";
    }

    @Override
    protected void initView(View view) {
        etNickname = findViewById(view, "modify_nickname_edit");
        dismissOnClick(findViewById(view, "modify_nickname_cancel"));
        ViewHelper.setSingleClick(findViewById(view, "modify_nickname_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyNickname();
            }
        });
    }

    private void modifyNickname() {
        // Trimmed, so a nickname made only of spaces counts as empty and is rejected.
        final String nickname = etNickname.getText().toString().trim();
        if (TextHelper.isEmpty(nickname)) {
            ToastHelper.show("昵称不能为空！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());
        params.put("nickname", nickname);
        ClientRequest.with().post(HostConstants.modifyNickname, params, new AccountResultCallback(getActivity()) {
            @Override
            protected void onResult(ResultBody<String> result) {
                // Stored locally first, so the new nickname is already saved when the callback
                // runs.
                AccountManager.with().modifyAccount(new KeyValue("nickname", nickname));
                ToastHelper.show("昵称修改成功");
                if (onCompletedCallback != null) {
                    onCompletedCallback.call(nickname);
                }
                // dismissAllowingStateLoss lets the dismiss go through even if the response
                // arrives after the host's state has been saved.
                dismissAllowingStateLoss();
            }
        });
    }
}
