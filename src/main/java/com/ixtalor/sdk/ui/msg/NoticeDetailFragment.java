package com.ixtalor.sdk.ui.msg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.NoticeDetail;
import com.ixtalor.sdk.ui.data.model.NoticeList;

import java.util.HashMap;

/**
 * 公告详情
 */
public class NoticeDetailFragment extends BaseFragment {
    private static final String EXTRA_NOTICE_DETAIL = "notice_detail";

    private Runnable onBackCallback;

    public static Bundle toBundle(NoticeList result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_NOTICE_DETAIL, result);
        return bundle;
    }

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    private TextView title;
    private WebView content;
    private TextView time;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_notice_detail";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "notice_detail_toolbar");
        toolBar.setTitleSize(16f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        title = findViewById(view, "xt_notice_det_tv_title");
        content = findViewById(view, "xt_notice_det_tv_content");
        time = findViewById(view, "xt_notice_det_tv_time");
        WebSettings webSettings = content.getSettings();
        webSettings.setJavaScriptEnabled(true); // 设置支持js
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setAppCacheEnabled(true); // 设置开启Application Cache功能
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存方式
        webSettings.setSupportZoom(false); // 不支持缩放
        webSettings.setBuiltInZoomControls(false); // 设置是否显示缩放 ZoomControls,默认false
        webSettings.setDisplayZoomControls(false); // 设置是否显示缩放 ZoomControls
        // 混合模式允许https网页访问http的资源
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        content.setHorizontalScrollBarEnabled(false);
        content.setVerticalScrollBarEnabled(false);
        content.setScrollbarFadingEnabled(true);
        content.setWebViewClient(new WebViewClient());
        content.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        NoticeList notice = bundle.getParcelable(EXTRA_NOTICE_DETAIL);
        final String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("token", token);
            map.put("article_id", String.valueOf(notice.getId()));
            ClientRequest.with()
                    .post(HostConstants.getMessageDet,
                            map,
                            new Callback.PrepareCallback<String, ResultBody<NoticeDetail>>() {
                                @Override
                                public ResultBody<NoticeDetail> prepare(String result) throws Throwable {
                                    return NoticeDetail.format(result);
                                }

                                @Override
                                public void onSuccess(ResultBody<NoticeDetail> result) {
                                    if (result.getCode() == 1) {
                                        NoticeDetail data = result.getData();
                                        title.setText(data.getTitle());
                                        time.setText(data.getCreateTime());
                                        if (TextHelper.isNotEmpty(data.getContent())) {
                                            content.loadUrl(data.getContent());
                                        }
                                    } else {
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
                                    ToastHelper.show("网络异常");
                                    LogHelper.e(cex.getMessage());
                                }
                            });
        }
    }
}
