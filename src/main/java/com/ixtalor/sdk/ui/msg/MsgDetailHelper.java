package com.ixtalor.sdk.ui.msg;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动、回复详情共用：WebView 设置（同公告详情）、内容加载、已读上报
 */
final class MsgDetailHelper {

    static void setupWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * 内容是网址时打开网址，否则当作 HTML 片段显示
     */
    static void loadContent(WebView view, String content) {
        if (TextHelper.isEmpty(content)) {
            return;
        }
        if (content.startsWith("http://") || content.startsWith("https://")) {
            view.loadUrl(content);
        } else {
            view.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    /**
     * 打开详情即上报已读（token + id），服务端据此减少未读数；返回后宿主重新统计角标
     */
    static void markRead(final Activity activity, String url, int id) {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("id", String.valueOf(id));
        ClientRequest.with().post(url, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String rawData) throws Throwable {
                return ResultBody.format(rawData);
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(activity);
                } else if (result.getCode() != 1) {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e(cex.getMessage());
            }
        });
    }

    private MsgDetailHelper() {
    }
}
