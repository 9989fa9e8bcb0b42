/*
 * Shows at most one token-expired alert at a time. Its button dismisses the alert, logs out,
 * clears the saved account and starts auto-login again. The static field marks the instance being
 * shown and is cleared on dismiss or destroy, so the next call to show can proceed.
 */
package com.ixtalor.sdk.ui.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.data.db.AccountManager;

/**
 * 登录已失效(code 1001 或没有 token)：注销后重新打开登录框
 */
public class TokenExceedAlertDialog extends BaseDialogFragment {

    private static final String TAG = TokenExceedAlertDialog.class.getSimpleName();
    // 同一轮里可能被调用两次(礼包两个页面)，提交是异步的，按标签查不到刚提交的那个
    private static TokenExceedAlertDialog showing;

    public static void show(Activity activity) {
        // The field covers a show that is still being committed, and the tag lookup covers a
        // dialog that is already attached.
        if (activity == null || showing != null
                || activity.getFragmentManager().findFragmentByTag(TAG) != null) {
            return;
        }
        showing = new TokenExceedAlertDialog();
        showing.setCancelable(false);
        showing.showDialog(activity.getFragmentManager(), TAG);
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_token_exceed";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "token_exceed_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // 先注销(用旧 token 通知服务器)，再清掉失效的账号，登录框随后打开
                XTSDKApi.with().logout();
                AccountManager.with().clearAccount();
                XTSDKApi.with().startAutoLogin();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared only when this is the recorded instance. A late destroy of an older
        // instance therefore does not free the slot held by a newer one.
        if (showing == this) {
            showing = null;
        }
    }
}
