package com.ixtalor.sdk.ui.common;

import android.app.Activity;
import android.util.Pair;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通知API功能提供者：开始游戏时获取公告，有内容时弹出 MsgAlertDialog
 */
public class NoticeApiProvider implements INoticeApiProvider {

    public NoticeApiProvider() {
    }

    @Override
    public void getNoticeContent(final Activity activity) {
        String token = AccountManager.with().getToken();
        if (activity == null || TextHelper.isEmpty(token)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        ClientRequest.with().post(HostConstants.getNoticeContent, params,
                new Callback.PrepareCallback<String, ResultBody<Pair<String, String>>>() {
                    @Override
                    public ResultBody<Pair<String, String>> prepare(String result) throws Throwable {
                        JSONObject object = new JSONObject(result);
                        int code = object.optInt("code");
                        String msg = object.optString("msg");
                        JSONObject data = object.optJSONObject("data");
                        // (title, content); no data object means there is no notice.
                        return data != null
                                ? ResultBody.create(Pair.create(data.optString("title"), data.optString("content")), code, msg)
                                : ResultBody.<Pair<String, String>>create(code, msg);
                    }

                    @Override
                    public void onSuccess(ResultBody<Pair<String, String>> result) {
                        // Only a code-1 reply with a content is shown, and only on a live activity.
                        if (result.getCode() != 1 || result.getData() == null
                                || TextHelper.isEmpty(result.getData().second)
                                || activity.isFinishing() || activity.isDestroyed()) {
                            LogHelper.d("无公告：" + result.getMsg());
                            return;
                        }
                        new MsgAlertDialog.Builder()
                                .setTitle(TextHelper.isEmpty(result.getData().first) ? "公告" : result.getData().first)
                                .setMessage(result.getData().second)
                                .setCancelButtonEnable(false)
                                .setOnConfirmListener("我知道了")
                                .show(activity.getFragmentManager());
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        LogHelper.d("获取公告失败：" + ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogHelper.d("获取公告取消");
                    }
                });
    }
}
